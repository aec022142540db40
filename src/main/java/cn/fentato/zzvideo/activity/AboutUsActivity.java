/*
 * Shows a static about screen. onCreate sets the immersive status bar color, inflates the layout,
 * puts the about string into the shared title view and makes the back image close the screen.
 */
package cn.fentato.zzvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;

public class AboutUsActivity extends BaseActivity {

    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this, R.color.black);

        setContentView(R.layout.activity_about_us);

        back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.layout_title);
        title.setText(getString(R.string.aboutUs));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish ends only this activity, so the one beneath it in the back stack shows
                // again.
                finish();
            }
        });
    }
}
