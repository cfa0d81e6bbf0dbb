// Stand-in for the Umeng share SDK (sharing is an outside service): not the real SDK; written from the app's calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA
}
