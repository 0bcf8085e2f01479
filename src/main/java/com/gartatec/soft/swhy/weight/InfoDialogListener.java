/*
 * Callback pair for a two-button dialog's left and right buttons.
 */
package com.gartatec.soft.swhy.weight;

public interface InfoDialogListener {

    void onLeftButtonClicked();

    void onRightButtonClicked();
}
