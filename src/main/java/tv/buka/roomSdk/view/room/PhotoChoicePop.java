/*
 * Offers the camera or the gallery in a bottom popup and delivers the picture as a file path.
 * onClick closes the popup and starts the chosen intent from a headless ResultFragment, found by
 * tag or added with commitNow. The fragment's onActivityResult passes successful results back
 * through its pop field to onResult. onResult writes a JPEG or a byte copy into the cache folder
 * and then calls CallBackPop.close; on an exception it only logs, and the callback is not called.
 */
package tv.buka.roomSdk.view.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.util.LogUtil;

/**
 * Take a photo or pick one from the gallery. The picture comes back to a small fragment this pop
 * adds to the activity, so the activity needs no onActivityResult; it is copied to a file in the
 * cache folder and its path handed to CallBackPop.close.
 */
public class PhotoChoicePop implements View.OnClickListener {

    public interface CallBackPop {
        void close(String path);
    }

    private static final String TAG = "PhotoChoicePop";
    /**
     * The request codes tell the two sources apart in onResult; any code other than REQUEST_CAMERA
     * is treated as a gallery pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * Must be a FragmentActivity, because start casts it to one to reach the support
     * FragmentManager.
     */
    private Activity context;
    private CallBackPop callBack;
    private PopupWindow mPopupWindow;

    public PhotoChoicePop(Activity context, CallBackPop callBack) {
        this.context = context;
        this.callBack = callBack;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_photo_choice, null, false);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_cancle).setOnClickListener(this);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void showPop(View v) {
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // Dismissed for every button, so cancel does nothing beyond closing the popup.
        mPopupWindow.dismiss();
        int id = view.getId();
        if (id == R.id.tv_camera) {
            start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else if (id == R.id.tv_album) {
            start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
        }
    }

    private void start(Intent intent, int requestCode) {
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        // Looked up by tag, so repeated picks reuse one fragment instead of adding a new one each
        // time.
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow rather than commit, so the fragment is attached before
            // startActivityForResult is called on it.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        // Set on every start, because a retained fragment can outlive the pop that first added it.
        fragment.pop = this;
        fragment.startActivityForResult(intent, requestCode);
    }

    private void onResult(int requestCode, Intent data) {
        // The name carries a timestamp, so each pick gets its own file, such as
        // photo_<millis>.jpg.
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            if (requestCode == REQUEST_CAMERA) {
                // Without EXTRA_OUTPUT the camera returns the picture as a bitmap in "data".
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                // Written at JPEG quality 90 out of 100; this bitmap is the camera's small preview
                // image, not a full-size photo.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Gallery pick: the chosen content URI is copied byte for byte, so the file keeps
                // the source's format under the .jpg name.
                InputStream in = context.getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
            out.close();
            // Reached only after both streams are closed, so the file is complete when the
            // callback reads the path.
            callBack.close(file.getPath());
        } catch (Exception e) {
            LogUtil.e(TAG, "photo error :" + e.getMessage());
        }
    }

    /**
     * Receives the camera's or gallery's result in place of the activity.
     */
    public static class ResultFragment extends Fragment {
        PhotoChoicePop pop;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained, so the same instance, together with its pop field, survives the activity
            // being recreated while the camera or gallery is open.
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled picks, empty results or a fragment without a pop produce no file and no
            // callback.
            if (resultCode == Activity.RESULT_OK && data != null && pop != null) {
                pop.onResult(requestCode, data);
            }
        }
    }
}
