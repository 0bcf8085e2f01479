// Stand-in for XPopup: the options XPopup.Builder hands to a popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    public boolean autoDismiss = true;
    public boolean autoOpenSoftInput = false;
    public int maxHeight = 0;
    public View atView;
    public PopupPosition popupPosition;
}
