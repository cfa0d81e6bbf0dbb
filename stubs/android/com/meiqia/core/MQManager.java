// Stand-in for the Meiqia chat SDK (an outside service): not the real SDK; written from the app's calls.
package com.meiqia.core;

public class MQManager {
    public static void setDebugMode(boolean debug) {
    }
}
