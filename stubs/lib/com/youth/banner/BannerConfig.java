// Stand-in for youth banner 1.4: only the members this app calls.
package com.youth.banner;

public class BannerConfig {
    /** indicator styles */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    /** indicator gravity */
    public static final int RIGHT = 7;
}
