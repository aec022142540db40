package cn.fentato.zzvideo.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.fentato.zzvideo.R;

//加载中的透明Activity
public class LoadingProgress extends AppCompatActivity {
    //正在显示的加载框
    private static LoadingProgress showing;
    //没有加载框时调用HideProgress的时间，刚启动还没创建的加载框据此自行关闭
    private static long hideTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (System.currentTimeMillis() - hideTime < 1000) {
            hideTime = 0;
            finish();
            return;
        }
        setContentView(R.layout.activity_loading_progress);
        showing = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showing == this) {
            showing = null;
        }
    }

    //关闭加载框
    public static void HideProgress(Context context) {
        if (showing != null) {
            showing.finish();
            showing = null;
        } else {
            hideTime = System.currentTimeMillis();
        }
    }
}
