// Stand-in for the JPush client SDK (push is an outside service): not the real SDK; written from the app's calls.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Set by a registration with the push service; a stand-in never registers. */
    private static String registrationId = "";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
