/*
 * Reports whether a string is non-null with something left after trimming.
 */
package tv.buka.sdk.utils;

public class StringUtils {

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }
}
