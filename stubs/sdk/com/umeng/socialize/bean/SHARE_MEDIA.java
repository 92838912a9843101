/*
 * Stand-in for the Umeng social share SDK's platforms.
 */
package com.umeng.socialize.bean;

/**
 * Only five platforms, whereas the SDK's enum lists many more.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
