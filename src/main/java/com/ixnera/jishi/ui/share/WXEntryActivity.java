package com.ixnera.jishi.ui.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调接口
 */

public class WXEntryActivity extends WXCallbackActivity {
}
