/*
 * Formats a count of seconds as mm:ss with each part padded to two digits, so 75 gives 01:15.
 */
package com.af.config;

/**
 * 秒数转 mm:ss
 */
public class ShowAudioTimeUtils {

    public static String backShowAudioTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        return (m > 9 ? "" + m : "0" + m) + ":" + (s > 9 ? "" + s : "0" + s);
    }
}
