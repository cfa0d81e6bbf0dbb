// Stand-in for the EZXing scanner view (the camera is a device): not the real library; written from the app's calls.
// Draws an empty scan frame; onDecoded(text) stands in for the camera decoding a code.
package com.ccx.ezxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ccx.ezxing.decode.DecodeType;
import com.ccx.ezxing.listener.ParsingCompleteListener;

public class ScannerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ParsingCompleteListener listener;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
    }

    public void setScannerViewStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setOnParsingCompleteListener(ParsingCompleteListener listener) {
        this.listener = listener;
    }

    /** Hands the view a decoded QR code text, as the camera would; ignored after release(). */
    public void onDecoded(String text) {
        if (listener != null) {
            listener.onComplete(text, "0", DecodeType.QR_CODE);
        }
    }

    public void release() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
