/*
 * Shows the settings screen. It opens the "user" database through UserHelper, reads the saved
 * nickname and routes taps on its rows to editing info, changing the password, logging out,
 * clearing the cache or the about screen. The nickname held in uName decides whether account
 * actions go ahead; a null name leads to a not-logged-in toast instead. The name is read again in
 * onResume and after logout, so it follows changes made elsewhere. The cache size label is
 * measured from a fixed external cache path on creation and again after clearing, and the helper
 * stays open until onDestroy closes it.
 */
package cn.fentato.zzvideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.DataCleanManager;
import cn.fentato.zzvideo.utils.FileSizeUtil;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;
import cn.fentato.zzvideo.utils.ToastUtil;

import java.io.File;

/**
 * 设置界面，可以修改信息、修改密码、清除缓存、退出登录等功能
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back;
    private TextView title;
    private RelativeLayout loginOut,replaceInfo,replacePsd,clearCache,fanKui,aboutUs;
    private UserHelper helper;
    /**
     * Both handles come from the same helper, so they stay usable only until helper.close() in
     * onDestroy.
     */
    private SQLiteDatabase write,read;//数据库类
    /**
     * Null means no user is saved on this device; each account row checks it before starting
     * another screen.
     */
    private String uName;
    private TextView cacheSize;//缓存大小
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(SettingActivity.this,R.color.black);//修改状态栏颜色
        setContentView(R.layout.activity_setting);
        initView();
    }
    private void initView() {
        // The helper must exist before the two handles and the nickname lookup below, since all
        // three go through it.
        helper=new UserHelper(this,"user",null,1);
        read = helper.getReadableDatabase();//创建或打开一个只读数据库
        write = helper.getWritableDatabase();//创建或打开一个可写数据库
        uName = UserHelper.getUserName(read);//获取本设备保存的昵称

        replaceInfo=(RelativeLayout)findViewById(R.id.btn_replace_info);//修改信息按钮，点击进入修改信息Activity
        replacePsd=(RelativeLayout)findViewById(R.id.btn_replace_psd);//修改密码按钮，点击进入修改密码Activity
        loginOut=(RelativeLayout)findViewById(R.id.btn_exit);//退出登录按钮，点击退出当前用户的登录
        clearCache=(RelativeLayout)findViewById(R.id.clear);//清除缓存组件
        fanKui=(RelativeLayout)findViewById(R.id.fankui);//意见反馈按钮
        aboutUs=(RelativeLayout)findViewById(R.id.about);//关于我们组件
        back=(ImageView)findViewById(R.id.back);//返回按钮，点击关闭当前Activity
        title=(TextView)findViewById(R.id.layout_title);//界面顶部标题
        title.setText(getString(R.string.setting));
        cacheSize=(TextView)findViewById(R.id.cacheSize);//缓存大小文本框
        // A failure while measuring is only logged, so the label keeps its layout text and the
        // screen still opens.
        try {
            String fileSize= FileSizeUtil.getAutoFileOrFilesSize("/storage/emulated/0/Android/data/cn.fentato.zzvideo/cache");//获取缓存文件大小
            cacheSize.setText("("+fileSize+")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        replacePsd.setOnClickListener(this);
        replaceInfo.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        fanKui.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.back://关闭当前Activity
                finish();
                break;
            case R.id.btn_replace_info://点击修改信息按钮，页面跳转到修改信息Activity
                // The nickname travels to the next screen as the "name" extra; without a saved
                // user no screen opens and a toast is shown instead.
                if (uName!=null){
                    intent=new Intent(this,ReplaceInfoActivity.class);
                    intent.putExtra("name",uName);
                    startActivity(intent);
                }else {
                    ToastUtil.ToastWithImage(SettingActivity.this,0,getString(R.string.NeverLogin));
                }
                break;
            case R.id.btn_replace_psd://点击修改密码按钮，页面跳转到修改密码Activity
                if (uName!=null){
                    intent=new Intent(this,RePsdActivity.class);
                    intent.putExtra("name",uName);
                    startActivity(intent);
                }else {
                    ToastUtil.ToastWithImage(SettingActivity.this,0,getString(R.string.NeverLogin));
                }
                break;
            case R.id.btn_exit://点击退出按钮，弹出退出登录提示框
                if (uName!=null){
                    AlertDialog.Builder builder=new AlertDialog.Builder(SettingActivity.this);
                    builder.setTitle("确定退出？");
                    // The confirm action sits on the negative button. It wipes the stored user
                    // through both handles, then re-reads the name so uName matches the cleared
                    // database for later taps.
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {//点击确定，清空数据库，更新昵称
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHelper.ClearDB(write,read);
                            ToastUtil.ToastWithImage(SettingActivity.this,0,"退出成功");
                            uName = UserHelper.getUserName(read);
                        }
                    });
                    // A null listener leaves only the dialog's default dismissal.
                    builder.setNeutralButton("取消",null);//点击取消，关闭对话框
                    builder.show();
                }else {
                    ToastUtil.ToastWithImage(SettingActivity.this,0,getString(R.string.NeverLogin));
                }
                break;
            // Runs the helper cleanups and then empties the same fixed path again with
            // deleteAllFiles, which also walks subfolders. Only after that is the size label
            // recomputed from that path, so it shows what remains.
            case R.id.clear:
                //清除内部缓存
                DataCleanManager.cleanInternalCache(SettingActivity.this);
                //清除外部缓存
                DataCleanManager.cleanExternalCache(SettingActivity.this);
                DataCleanManager.cleanCustomCache("/storage/emulated/0/Android/data/cn.fentato.zzvideo/cache");
                //清除外部缓存（具体路径下的内容）
                deleteAllFiles(new File("/storage/emulated/0/Android/data/cn.fentato.zzvideo/cache"));
                ToastUtil.ToastWithImage(SettingActivity.this,0,"清理完成");
                cacheSize.setText("("+FileSizeUtil.getAutoFileOrFilesSize("/storage/emulated/0/Android/data/cn.fentato.zzvideo/cache")+")");
                break;
            case R.id.about://点击关于我们，页面跳转到关于我们Activity
                intent=new Intent(SettingActivity.this,AboutUsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading again here picks up a login or a rename made on another screen while this one
        // was paused.
        uName = UserHelper.getUserName(read);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper that owns read and write; neither handle may be used after this.
        helper.close();
    }

    /**
     * 清空指定目录文件下的所有文件
     * @param root  文件根路径
     */
    static void deleteAllFiles(File root) {
        // listFiles returns null for a missing path or a plain file, and the null check then makes
        // the call do nothing.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    // Children go first because File.delete removes only an empty folder. For
                    // example, cache/a/b.txt deletes b.txt and then a. A failed delete is skipped
                    // without notice.
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }
}
