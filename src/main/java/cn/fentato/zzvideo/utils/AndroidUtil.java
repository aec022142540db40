/*
 * Gathers static helpers for screens: a null-safe substring test, a millisecond formatter, a login
 * redirect, a two-press exit check and a comment-writing dialog. The exit check keeps the time of
 * the last press in a static field shared by every caller, and the dialog keeps an unsent draft in
 * ACache under the single key "commits", so all dialogs share one draft.
 */
package cn.fentato.zzvideo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AndroidUtil {
    //上次按返回键的时间
    private static long exitTime = 0;

    //str中是否包含part
    public static boolean containsAny(String str, String part) {
        // Returns false when either argument is null, so a missing picture path is treated as
        // relative in the list adapter.
        return str != null && part != null && str.contains(part);
    }

    //毫秒转换为 x小时x分x秒
    public static String formatDuring(long mss) {
        // Integer division drops the remainders: 3725000 ms gives 1 hour, the 125000 ms left give
        // 2 minutes and the 5000 ms left give 5 seconds, so the result is 1小时2分5秒.
        long hours = mss / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return hours + "小时" + minutes + "分" + seconds + "秒";
    }

    //没有登录，跳转到登录界面
    public static void toLogin(Context context) {
        ToastUtil.ToastWithImage(context, 0, context.getString(R.string.NeverLogin));
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    //再按一次退出程序
    public static void Exit(Activity activity) {
        // A press more than 2000 ms after the last one only warns and records the time; a second
        // press within 2000 ms finishes the activity. exitTime starts at 0, so the first press
        // always warns.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtil.ToastWithImage(activity, 0, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            activity.finish();
        }
    }

    //写评论的对话框，没发送的内容存在aCache里
    public static void WriteDialog(final Activity activity, final String idKey, final String url, final String timestamp,
                                   final String id, final String userName, final ACache aCache) {
        final Dialog dialog = new Dialog(activity, R.style.AlertDialog_style);
        dialog.setContentView(R.layout.dialog_write_commits);
        final EditText editCommits = (EditText) dialog.findViewById(R.id.edit_commits);
        TextView btnSend = (TextView) dialog.findViewById(R.id.btn_send_commits);
        // Restores the shared draft and puts the cursor at its end; null means nothing was saved.
        String commits = aCache.getAsString("commits");
        if (commits != null) {
            editCommits.setText(commits);
            editCommits.setSelection(commits.length());
        }
        //关闭时保存没发送的内容
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Saves the raw, untrimmed text on every dismissal, including the one after a
                // successful send.
                aCache.put("commits", editCommits.getText().toString());
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is trimmed only for sending; input that is empty or only whitespace is
                // rejected before any request is made.
                String content = editCommits.getText().toString().trim();
                if (content.equals("")) {
                    ToastUtil.ToastWithImage(activity, 0, "评论内容不能为空");
                    return;
                }
                RequestParams params = new RequestParams(url);
                // The sign is an MD5 over the fixed prefix, the timestamp and the id, in that
                // order, so the id must be the same value that is sent under idKey.
                params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + id));
                params.addBodyParameter("timestamp", timestamp);
                // The caller chooses both the endpoint and the field name for the id.
                params.addBodyParameter(idKey, id);
                params.addBodyParameter("phone", userName);
                params.addBodyParameter("content", content);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("ZhengZhouVideo", "评论返回==" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only a code of "1" counts as success; a missing code throws
                            // JSONException and is reported as a failure, like any other reply.
                            if (object.getString("code").equals("1")) {
                                ToastUtil.ToastWithImage(activity, 0, "评论成功");
                                //关闭时把清空的内容存入aCache
                                editCommits.setText("");
                                // Because the text was cleared just before, the saved draft is an
                                // empty string, not null, so the next dialog opens blank.
                                dialog.dismiss();
                            } else {
                                ToastUtil.ToastWithImage(activity, 0, "评论失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.ToastWithImage(activity, 0, "评论失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.ToastWithImage(activity, 0, "评论失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        });
        dialog.show();
    }
}
