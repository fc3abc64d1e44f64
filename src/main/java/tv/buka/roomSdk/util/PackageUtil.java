/*
 * Static device and text helpers: device id, version code, memory and CPU load, digit and
 * mobile-number checks, time text, keyboard hiding, emoji detection and connectivity. The class
 * holds no mutable state. The CPU reading sleeps between two samples of /proc/stat, so it blocks
 * its caller.
 */
package tv.buka.roomSdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import tv.buka.roomSdk.R;

public class PackageUtil {
    /**
     * matches() requires the whole string to fit, so "12a" and "" are rejected.
     */
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    /**
     * A 1, then a digit from 3 to 9, then nine more digits, 11 in all: 13812345678 passes and
     * 12812345678 fails.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");

    /**
     * The device id sent with every API call: the IMEI when the phone permission is granted, else
     * the Android id. Never throws.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String id = null;
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        // An IMEI that is missing or empty, or whose lookup threw, falls back to the Android id.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // A missing Android id gives "" instead of null.
        return id == null ? "" : id;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Yields 0 when the package manager can't find this package.
            return 0;
        }
    }

    /** Memory in use, in percent of the total. */
    public static int getRamDesc(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            if (info.totalMem <= 0) {
                return 0;
            }
            // The used share of total memory, computed in long arithmetic: 4000 MB total with 1000
            // MB available gives 3000 * 100 / 4000 = 75.
            return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
        } catch (Exception e) {
            return 0;
        }
    }

    /** CPU busy time over a short window, in percent; 0 where /proc/stat can't be read. */
    public static int getCPURateDesc() {
        try {
            long[] first = readCpuTimes();
            // Blocks the caller for about 360 ms. The load is the change in the counters over that
            // window, not the total since boot.
            Thread.sleep(360);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            if (total <= 0) {
                return 0;
            }
            // With 100 jiffies elapsed, 20 of them idle, the result is 80.
            return (int) ((total - idle) * 100 / total);
        } catch (Exception e) {
            return 0;
        }
    }

    /** {total, idle} jiffies of the "cpu" line of /proc/stat. */
    private static long[] readCpuTimes() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
        try {
            // Only the first line, the aggregate "cpu" line, is read. parts[0] is its label, which
            // the loop skips by starting at 1.
            String[] parts = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            // Idle time is the idle field plus iowait when present: "cpu 10 0 5 80 5" gives a
            // total of 100 and an idle of 85.
            long idle = Long.parseLong(parts[4]) + (parts.length > 5 ? Long.parseLong(parts[5]) : 0);
            return new long[]{total, idle};
        } finally {
            // Parse errors still close the reader and then propagate to getCPURateDesc, which
            // returns 0.
            reader.close();
        }
    }

    /** Only digits, at least one. */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    public static int dip2px(Context context, float dpValue) {
        return UIUtil.dip2px(context, dpValue);
    }

    public static String transitionTime(String pattern, long millis) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which isn't thread-safe.
        // It formats in the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The length from start to end (both in seconds) in hours and minutes, in the app's language. */
    public static String getTimeLength(Context context, long startSec, long endSec) {
        // A negative span counts as 0 and leftover seconds are dropped: 5400 s gives 1 h 30 min,
        // 3600 s gives hours only, and 1800 s gives minutes only.
        long minutes = Math.max(0, endSec - startSec) / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return context.getString(R.string.util_time_minutes, minutes);
        }
        if (minutes == 0) {
            return context.getString(R.string.util_time_hours, hours);
        }
        return context.getString(R.string.util_time_hours_minutes, hours, minutes);
    }

    public static String getDateTimeFromMillisecond2(Long millisecond) {
        return transitionTime("yyyy-MM-dd", millisecond);
    }

    public static void hintKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Without a focused view, the decor view's window token still lets the keyboard be
            // hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True when the text holds a character outside the Basic Multilingual Plane or a symbol emoji. */
    public static boolean isIncludeEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // A surrogate half catches characters outside the Basic Multilingual Plane,
            // 0x2600–0x27BF spans the Miscellaneous Symbols and Dingbats blocks, and 0xFE0F is the
            // emoji variation selector, so "a☀" returns true.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected active network counts; one that is still connecting returns false.
        return info != null && info.isConnected();
    }
}
