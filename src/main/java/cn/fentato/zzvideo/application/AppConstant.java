/*
 * Holds values shared across the app: the save path for long-pressed images, and the xUtils image
 * option sets for avatars and for ordinary pictures.
 */
package cn.fentato.zzvideo.application;

import android.os.Environment;
import android.widget.ImageView;

import cn.fentato.zzvideo.R;

import org.xutils.image.ImageOptions;

/**
 * The option fields are static but not final, and NormalOptons points at the same instance as
 * NewsOptions, so reassigning NewsOptions later leaves NormalOptons on the old one; SAVE_PATH is
 * fixed when the class loads.
 */
public class AppConstant {
    //长按保存的图片
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/ZhengZhouVideo/image.jpg";

    //头像
    public static ImageOptions HeadOptons = new ImageOptions.Builder()
            .setCircular(true)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.mipmap.head)
            .setFailureDrawableId(R.mipmap.head)
            .build();

    //新闻图片
    public static ImageOptions NewsOptions = new ImageOptions.Builder()
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(R.mipmap.im_skin_icon_imageload_default)
            .setFailureDrawableId(R.mipmap.im_skin_icon_imageload_failed)
            .build();

    //普通图片，与新闻图片相同
    public static ImageOptions NormalOptons = NewsOptions;
}
