/*
 * Shows a short toast; given a nonzero drawable resource, it replaces the default toast view with
 * a translucent black horizontal bar holding the icon and white text, sized from the screen
 * density.
 */
package cn.fentato.zzvideo.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

//带图片的Toast
public class ToastUtil {

    public static void ToastWithImage(Context context, int imageRes, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Zero stands for no image, so the plain system toast is shown with the text alone.
        if (imageRes != 0) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundColor(0xCC000000);
            // This is 10 dp in pixels; at density 2.0 it gives 20 px of padding and a 60 by 60 px
            // icon.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(imageRes);
            layout.addView(imageView, new LinearLayout.LayoutParams(padding * 3, padding * 3));
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(0xFFFFFFFF);
            textView.setPadding(padding, 0, 0, 0);
            layout.addView(textView);
            toast.setView(layout);
        }
        toast.show();
    }
}
