// Stand-in for the Meiqia chat SDK (an outside service): not the real SDK; written from the app's calls.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

public class MQUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
