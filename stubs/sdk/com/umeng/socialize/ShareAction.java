/*
 * Stand-in for the Umeng social share SDK's ShareAction (the SDK isn't served by any registry).
 * Sharing goes to other apps that aren't here: share() posts nothing and reports the share to its
 * listener as done for its platform.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    /** The last share made, so that what it was given can be looked at. */
    public static ShareAction last;
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text, title, targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * This share never calls onError or onCancel, unlike the SDK, where a failed or dropped share
     * does.
     */
    public void share() {
        last = this;
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
