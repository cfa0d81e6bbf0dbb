// Stand-in for Android-PickerView (not served): not the real library; written from the app's calls.
// The settings a builder collects for its picker; colours of 0 and sizes of 0 mean "not set".
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String submitText = "确定";
    public String cancelText = "取消";
    public int submitColor;
    public int cancelColor;
    public int textColorCenter;
    public int dividerColor;
    /** sp */
    public int contentTextSize;
    /** sp */
    public int titleSize;
    public boolean isDialog;
    public float lineSpacingMultiplier;
    public Calendar startDate;
    public Calendar endDate;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
