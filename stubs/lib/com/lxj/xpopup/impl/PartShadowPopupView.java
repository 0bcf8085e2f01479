// Stand-in for XPopup: only the members this app calls. Content across the full width right
// under the Builder's atView; only the screen below the anchor is dimmed.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
        implContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        shadowTop = Integer.MAX_VALUE;
        implContainer.setVisibility(INVISIBLE);
    }

    @Override
    protected void doAfterShow() {
        // popupPosition is never read, so the content always opens below atView; XPopup's
        // part-shadow popup can open above it.
        int top = 0;
        if (popupInfo.atView != null) {
            int[] anchor = new int[2];
            int[] self = new int[2];
            popupInfo.atView.getLocationOnScreen(anchor);
            getLocationOnScreen(self);
            top = Math.max(0, anchor[1] + popupInfo.atView.getHeight() - self[1]);
        }
        LayoutParams params = (LayoutParams) implContainer.getLayoutParams();
        params.topMargin = top;
        implContainer.setLayoutParams(params);
        shadowTop = top;
        implContainer.setVisibility(VISIBLE);
        invalidate();
    }
}
