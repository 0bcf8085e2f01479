// Stand-in for XPopup: only the members this app calls. Content centred, at most 80% of the
// screen wide.
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
        implContainer.maxWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
    }
}
