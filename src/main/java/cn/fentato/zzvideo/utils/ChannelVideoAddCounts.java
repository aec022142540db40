/*
 * Chains two POST requests: setVideoData sends a signed request with the sort id to the given url,
 * and when the reply's code is "1" it passes the reply's id to addCounts, which posts that id to
 * PortUtils.ADD_VIDEO_COUNTS. Both requests run asynchronously through xUtils, and a failure, bad
 * JSON or a code other than "1" ends the chain, at most with a log line.
 */
package cn.fentato.zzvideo.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

//频道视频播放数加一：先取该分类最新的视频，再给它加播放数
public class ChannelVideoAddCounts {

    public static void setVideoData(String url, String sortId) {
        // Timestamps are in seconds and each request takes its own, so the two signs use different
        // timestamps when a second boundary passes between them.
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + sortId));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("sortid", sortId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "分类最新视频==" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("code").equals("1")) {
                        // The id is read from the top level of the reply; a missing id throws
                        // JSONException and the count is skipped.
                        addCounts(PortUtils.ADD_VIDEO_COUNTS, object.getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static void addCounts(String url, String videoId) {
        long timestamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        // Signed over the timestamp and the video id, matching the vid sent below.
        params.addBodyParameter("sign", MD5.md5("SIGN_SALT_PLACEHOLDER" + timestamp + videoId));
        params.addBodyParameter("timestamp", String.valueOf(timestamp));
        params.addBodyParameter("vid", videoId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "观看数添加--" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
