/*
 * Declares an activity that inherits all its behavior from WBShareCallBackActivity and adds
 * nothing.
 */
package cn.fentato.zzvideo;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
