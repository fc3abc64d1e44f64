package tv.buka.roomSdk.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class UIUtil {

    /**
     * The largest 16:9 area that fits the whole screen held landscape, as {width, height} in px.
     * The room, its popups and the whiteboard mapping all use this area.
     */
    public static int[] getWidthAndHeightToSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        int w = Math.max(dm.widthPixels, dm.heightPixels);
        int h = Math.min(dm.widthPixels, dm.heightPixels);
        if (w * 9 > h * 16) {
            w = h * 16 / 9;
        } else {
            h = w * 9 / 16;
        }
        return new int[]{w, h};
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
