// Stand-in for Umeng's share SDK (com.umeng.socialize): the Sina Weibo share callback activity.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
