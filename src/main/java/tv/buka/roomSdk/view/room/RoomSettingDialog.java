package tv.buka.roomSdk.view.room;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import tv.buka.roomSdk.R;

/**
 * Room settings: camera and microphone switches, front or back camera, and leaving the room.
 * Changes the user makes go to the listener; the dialog's own changes (setCameraNum, setViewType)
 * do not.
 */
public class RoomSettingDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

    public interface CheckedChangeListener {
        void onCheckedChangeView(View view, boolean isCheck);

        void onExitClick();
    }

    private CheckedChangeListener listener;
    private CompoundButton sbVideo;
    private CompoundButton sbAudio;
    private RadioButton rbFront;
    private RadioButton rbAfter;
    private boolean isSetting;

    public RoomSettingDialog(Context context, CheckedChangeListener listener) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_room_setting, null, false);
        setContentView(view);
        sbVideo = (CompoundButton) view.findViewById(R.id.sb_video);
        sbAudio = (CompoundButton) view.findViewById(R.id.sb_audio);
        rbFront = (RadioButton) view.findViewById(R.id.rb_front);
        rbAfter = (RadioButton) view.findViewById(R.id.rb_after);
        sbVideo.setOnCheckedChangeListener(this);
        sbAudio.setOnCheckedChangeListener(this);
        rbFront.setOnCheckedChangeListener(this);
        rbAfter.setOnCheckedChangeListener(this);
        view.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                RoomSettingDialog.this.listener.onExitClick();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isSetting) {
            listener.onCheckedChangeView(buttonView, isChecked);
        }
    }

    /**
     * No camera: the video switch is off and locked. One camera: no choice of camera.
     */
    public void setCameraNum(int cameraNum, boolean hasFront) {
        isSetting = true;
        if (cameraNum == 0) {
            sbVideo.setChecked(false);
            sbVideo.setEnabled(false);
        }
        rbFront.setEnabled(cameraNum > 1);
        rbAfter.setEnabled(cameraNum > 1);
        rbFront.setChecked(hasFront);
        rbAfter.setChecked(!hasFront);
        isSetting = false;
    }

    /**
     * Camera and microphone may not both be off: 2 turns the camera switch back on, 3 the
     * microphone switch.
     */
    public void setViewType(int type) {
        isSetting = true;
        if (type == 2) {
            sbVideo.setChecked(true);
        } else if (type == 3) {
            sbAudio.setChecked(true);
        }
        isSetting = false;
    }
}
