// Stand-in for flexbox-layout 1.x for the support library (not served): not the real library; written from the app's calls.
package com.google.android.flexbox;

public final class JustifyContent {
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
