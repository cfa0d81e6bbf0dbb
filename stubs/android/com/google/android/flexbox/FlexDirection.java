// Stand-in for flexbox-layout 1.x for the support library (not served): not the real library; written from the app's calls.
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
