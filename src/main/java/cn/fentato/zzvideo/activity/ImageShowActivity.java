/*
 * Full-screen viewer for a list of image URLs passed in the intent, paged with a ViewPager and
 * zoomable with PhotoView. onCreate reads the list and a start index. getViewByListSize then
 * builds one page view per URL up front and starts loading each with Universal Image Loader.
 * setImage installs an adapter that hands out those prebuilt views, plus a listener that keeps the
 * "n/total" counter current. A tap on any image closes the viewer through the handler, and a long
 * press downloads that image with xUtils into a folder derived from AppConstant.SAVE_PATH.
 */
package cn.fentato.zzvideo.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.AppConstant;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 查看大图界面
 */
public class ImageShowActivity extends BaseActivity {

    private ViewPager img_show;
    private TextView img_position;
    private List<String> list;
    /**
     * One inflated page per entry of list, in the same order, built before the adapter is set.
     */
    private List<View> viewList;
    private int index;
    private ProgressDialog progressDialog;

    /**
     * Message 0x114 is the one sent by an image tap; receiving it finishes the activity on the
     * main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x114) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this,R.color.black);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_show);
        img_show = (ViewPager) findViewById(R.id.img_show);
        img_position = (TextView) findViewById(R.id.img_position);

        //获取传入的数据
        list = getIntent().getStringArrayListExtra("list");
        // The start index arrives as a string extra and is parsed here, so it must hold a decimal
        // integer.
        index = Integer.valueOf(getIntent().getStringExtra("index"));

        viewList = new ArrayList<>();
        getViewByListSize(list);

        setImage();

        // For index 0 and four images, the counter reads "1/4".
        img_show.setCurrentItem(index, true);
        img_position.setText((index + 1 + "/" + list.size()));
    }

    private void getViewByListSize(final List<String> list) {
        // Every page is inflated and starts loading at once, not lazily as pages are shown.
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.show_image_item, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            photoView.enable();
            photoView.setMaxScale(3.0f);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            //配置加载图片的参数
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.im_skin_icon_imageload_default)            // 设置图片正在加载时显示的图片
                    .showImageForEmptyUri(R.mipmap.im_skin_icon_imageload_failed)           // 设置图片Uri为空时显示的图片
                    .showImageOnFail(R.mipmap.im_skin_icon_imageload_failed)                // 设置在图片加载失败时显示的图片
                    .resetViewBeforeLoading(true)                                           // 设置在加载前，加载视图重置
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)       //设置图片解码的类型
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            final String imgPath = list.get(i);
            ImageLoader.getInstance().displayImage(imgPath, photoView, options);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(0x114);
                }
            });

            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The saved file name is five characters of the path, ending five characters
                    // before its end: for a path ending in "0123456789" the name is "01234". The
                    // path needs at least ten characters.
                    downLoadImage(imgPath,imgPath.substring(imgPath.length()-10,imgPath.length()-5));
                    return true;
                }
            });
            viewList.add(view);
        }
    }

    private void setImage() {
        //设置为间距15dp
        img_show.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        img_show.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Pages are not created here: the prebuilt view at position is attached and returned,
            // which is why isViewFromObject can compare by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaching leaves the view in viewList, so it can be attached again when the page
                // comes back.
                container.removeView((View) object);
            }
        });

        img_show.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                img_position.setText((position + 1 + "/" + list.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void downLoadImage(String url,String name) {
        progressDialog = new ProgressDialog(this);
        // The image is saved in the parent directory of SAVE_PATH as name plus ".jpg". An existing
        // file of that name counts as already downloaded, and nothing is fetched.
        File file = new File(new File(AppConstant.SAVE_PATH).getParent(), name + ".jpg");
        if(file.exists()){
            Toast.makeText(ImageShowActivity.this, "已经下载过啦", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(file.getPath());
            x.http().get(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                // Each progress callback reapplies the style and message and shows the dialog,
                // then updates max and progress with the byte counts cast to int.
                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage("正在下载");
                    progressDialog.show();
                    progressDialog.setMax((int) total);
                    progressDialog.setProgress((int) current);
                }

                @Override
                public void onSuccess(File result) {
                    Toast.makeText(ImageShowActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                // The dialog is dismissed on both success and error.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Toast.makeText(ImageShowActivity.this, "下载失败，请检查网络和存储", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
