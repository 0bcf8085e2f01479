// Stand-in for fresco-helper (com.facebook.fresco.helper): only the members this app calls.
package com.facebook.fresco.helper.utils;

import android.content.Context;

public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
