/*
 * Colors the status bar on Android 5.0 (API 21) and later. On older versions it does nothing.
 */
package cn.fentato.zzvideo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

//沉浸式状态栏
public class ImmersiveStateUtil {

    public static void setImmersiveState(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor only takes effect while the window draws system bar backgrounds
            // and is not translucent, hence the two flag changes first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Passing 0 means a transparent bar; any other value is resolved as a color resource
            // id.
            window.setStatusBarColor(colorRes == 0 ? Color.TRANSPARENT : activity.getResources().getColor(colorRes));
        }
    }
}
