// Stand-in for the Umeng share SDK (sharing is an outside service): not the real SDK; written from the app's calls.
// share() records what would be shared (lastShared, lastPlatform, for tests) and reports an error.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** The media of the latest share() call. */
    public static UMWeb lastShared;
    /** The platform of the latest share() call. */
    public static SHARE_MEDIA lastPlatform;

    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        lastShared = media;
        lastPlatform = platform;
        listener.onStart(platform);
        listener.onError(platform, new Throwable("share service not available"));
    }
}
