// Stand-in for Android-PickerView (not served): not the real library; written from the app's calls.
// A plain Dialog: a bar with cancel, title and submit, above the picker's own content.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * Always shows its content in a Dialog and never reads options.isDialog, unlike
 * Android-PickerView, which adds the picker over the activity's decor view unless isDialog is set.
 */
public abstract class BasePickerView {
    protected final PickerOptions options;
    protected final Context context;
    /** The submit button; passed to the listener as the view. */
    protected final TextView submitView;
    private final Dialog dialog;
    private final LinearLayout dialogContainerLayout;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
        FrameLayout root = new FrameLayout(context);
        dialogContainerLayout = new LinearLayout(context);
        dialogContainerLayout.setOrientation(LinearLayout.VERTICAL);
        dialogContainerLayout.setBackgroundColor(Color.WHITE);
        root.addView(dialogContainerLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancelView = button(options.cancelText, options.cancelColor);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bar.addView(cancelView);
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        if (options.titleSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        }
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        submitView = button(options.submitText, options.submitColor);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        bar.addView(submitView);
        dialogContainerLayout.addView(bar);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(context);
        int pad = dp(12);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        if (color != 0) {
            view.setTextColor(color);
        }
        return view;
    }

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    protected void addContent(View content) {
        dialogContainerLayout.addView(content);
    }

    /** Hands the current selection to the listener (what the submit button does). */
    public abstract void returnData();

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return dialogContainerLayout;
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
