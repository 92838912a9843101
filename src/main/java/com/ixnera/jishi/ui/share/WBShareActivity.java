package com.ixnera.jishi.ui.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博回调
 */

public class WBShareActivity extends WBShareCallBackActivity {
}
