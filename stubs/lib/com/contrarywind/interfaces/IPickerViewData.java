// Stand-in for Android-PickerView 4.x: only the members this app calls.
package com.contrarywind.interfaces;

/** An item that gives the picker the text of its row. */
public interface IPickerViewData {
    String getPickerViewText();
}
