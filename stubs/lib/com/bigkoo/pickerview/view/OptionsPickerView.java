// Stand-in for Android-PickerView 4.x: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bottom dialog with up to three linked NumberPicker columns: the second lists the entries
 * under the first column's row, the third those under the first two. Confirm hands the three
 * row indices to the builder's listener.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder builder;
    private List<? extends T> options1Items;
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;
    private NumberPicker picker1;
    private NumberPicker picker2;
    private NumberPicker picker3;
    private Dialog dialog;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        if (picker1 != null) {
            fill(picker1, options1Items, 0);
            onOption1Changed();
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    /**
     * Builds its layout in code, with NumberPicker columns inside a Dialog pinned to the bottom.
     * The library instead uses its own WheelView layout, shown by default over the activity's
     * content rather than in a Dialog.
     */
    private Dialog createDialog() {
        final android.content.Context context = builder.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xfff5f5f5);
        TextView cancel = button(builder.textContentCancel, pad);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSizeTitle);
        TextView submit = button(builder.textContentConfirm, pad);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        picker1 = new NumberPicker(context);
        picker2 = new NumberPicker(context);
        picker3 = new NumberPicker(context);
        // All three columns are always shown, blank where no list is given for them. The library
        // hides its second and third wheels when their lists are null.
        for (NumberPicker picker : new NumberPicker[]{picker1, picker2, picker3}) {
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(false);
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fill(picker1, options1Items, 0);
        onOption1Changed();
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onOption1Changed();
            }
        });
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onOption2Changed();
            }
        });

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.optionsSelectListener != null) {
                    builder.optionsSelectListener.onOptionsSelect(
                            picker1.getValue(), picker2.getValue(), picker3.getValue(), v);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private TextView button(String text, int pad) {
        TextView view = new TextView(builder.context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSizeSubmitCancel);
        view.setTextColor(0xff057dff);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private void onOption1Changed() {
        int i1 = picker1.getValue();
        fill(picker2, at(options2Items, i1), builder.isRestoreItem ? 0 : picker2.getValue());
        onOption2Changed();
    }

    private void onOption2Changed() {
        int i1 = picker1.getValue();
        int i2 = picker2.getValue();
        fill(picker3, at(at(options3Items, i1), i2), builder.isRestoreItem ? 0 : picker3.getValue());
    }

    private static <E> List<? extends E> at(List<? extends List<? extends E>> lists, int index) {
        if (lists == null || index < 0 || index >= lists.size() || lists.get(index) == null) {
            return Collections.emptyList();
        }
        return lists.get(index);
    }

    /** Shows items in the column (one blank row when empty) and selects value, kept in range. */
    private static void fill(NumberPicker picker, List<?> items, int value) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        if (texts.isEmpty()) {
            texts.add("");
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.size() - 1);
        picker.setDisplayedValues(texts.toArray(new String[0]));
        picker.setValue(Math.min(Math.max(value, 0), texts.size() - 1));
    }
}
