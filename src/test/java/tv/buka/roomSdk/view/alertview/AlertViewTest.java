/*
 * Builds an Alert-style AlertView with a destructive button, a cancel button and no other buttons.
 * It then clicks the buttons of the dialog that Robolectric last showed. This checks the position
 * passed to the listener and that each click closes the alert.
 */
package tv.buka.roomSdk.view.alertview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertViewTest {

    /** Callers take 0 for the confirm button and 1 for cancel, and rely on the alert closing itself. */
    @Test
    public void buttonPositionsAndDismiss() {
        // setup() takes the activity through create, start and resume, so the dialog has a window
        // to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<>();
        AlertView alertView = new AlertView.Builder().setContext(activity)
                .setDestructive("Sure").setCancelText("Cancel").setTitle("Delete?")
                .setStyle(AlertView.Style.Alert).setOthers(null)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        clicked.add(position);
                    }
                }).build();
        alertView.show();
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_alert_buttons);
        // A destructive and a cancel button with null others give exactly two buttons.
        assertEquals(2, buttons.getChildCount());

        // Child 1 is cancel: it must report position 1 and close the alert at once.
        buttons.getChildAt(1).performClick();
        assertFalse(alertView.isShowing());
        alertView.show();
        assertTrue(alertView.isShowing());
        buttons.getChildAt(0).performClick();
        // Runs any main-thread work that the confirm click posted before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(alertView.isShowing());
        // The positions come in click order: cancel first, then confirm.
        assertEquals("[1, 0]", clicked.toString());
    }
}
