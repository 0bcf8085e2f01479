// Stand-in for XPopup: only the members this app calls.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    /**
     * XPopup also defines Left, Right and Top.
     */
    Bottom
}
