// Stand-in for Android-PickerView (not served): not the real library; written from the app's calls.
// Up to three linked NumberPicker columns; an item shows getPickerViewText() or toString().
package com.bigkoo.pickerview.view;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Builds its columns from NumberPicker rather than the library's own wheel view, so dividerColor
 * and lineSpacingMultiplier are never read.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<? extends T> options1Items;
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Centre text colour and content size take effect only on API 29 and up, where
            // NumberPicker has setters for them; the library applies them on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                if (options.textColorCenter != 0) {
                    wheel.setTextColor(options.textColorCenter);
                }
                if (options.contentTextSize > 0) {
                    wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                            context.getResources().getDisplayMetrics()));
                }
            }
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(1);
                fill(2);
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(2);
            }
        });
        addContent(row);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        fill(0);
        fill(1);
        fill(2);
    }

    @Override
    public void returnData() {
        options.optionsSelectListener.onOptionsSelect(
                wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), submitView);
    }

    /** The items column shows now: null when the column has no list at all. */
    private List<?> itemsOf(int column) {
        if (column == 0) {
            return options1Items;
        }
        if (column == 1) {
            return options2Items == null ? null : at(options2Items, wheels[0].getValue());
        }
        if (options3Items == null) {
            return null;
        }
        return at(at(options3Items, wheels[0].getValue()), wheels[1].getValue());
    }

    private static <E> List<? extends E> at(List<? extends List<? extends E>> lists, int index) {
        return index < lists.size() ? lists.get(index) : Collections.<E>emptyList();
    }

    private void fill(int column) {
        List<?> items = itemsOf(column);
        NumberPicker wheel = wheels[column];
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
        String[] texts = new String[items == null || items.isEmpty() ? 1 : items.size()];
        texts[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }
}
