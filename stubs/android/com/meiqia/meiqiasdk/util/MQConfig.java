// Stand-in for the Meiqia chat SDK (an outside service): not the real SDK; written from the app's calls.
// init reports failure: there is no chat service to connect to.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {
    public static final int ERROR_NO_SERVICE = -1;

    /** Look of the conversation screen. */
    public static class ui {
        public static int titleBackgroundResId;
        public static int backArrowIconResId;
    }

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(ERROR_NO_SERVICE, "chat service not available");
            }
        });
    }
}
