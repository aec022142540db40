/*
 * Shows a loading screen as its own activity and keeps the latest instance in a static field, so
 * HideProgress can finish it from anywhere.
 */
package cn.fentato.zzvideo.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.fentato.zzvideo.R;

//加载中的透明Activity
public class LoadingProgress extends AppCompatActivity {
    //正在显示的加载框
    private static LoadingProgress showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_progress);
        showing = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so destroying an older instance does not
        // forget a newer one.
        if (showing == this) {
            showing = null;
        }
    }

    //关闭加载框
    public static void HideProgress(Context context) {
        if (showing != null) {
            showing.finish();
            showing = null;
        }
    }
}
