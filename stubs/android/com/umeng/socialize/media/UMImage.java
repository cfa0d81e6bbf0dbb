// Stand-in for the Umeng share SDK (sharing is an outside service): not the real SDK; written from the app's calls.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
