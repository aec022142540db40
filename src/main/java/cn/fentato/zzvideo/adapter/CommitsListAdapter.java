/*
 * Shows a list of comments with the author's avatar, name, time, text and like count, and lets a
 * signed-in user like a comment once. getView fills recycled rows through ViewHolder and attaches
 * a click handler to each row's like area. The handler reads the stored user name from the
 * database and either opens login or calls DianZan. DianZan posts a signed request; on a success
 * code it changes the shared CommitsBean and refreshes the list, so the next bind shows the new
 * state.
 */
package cn.fentato.zzvideo.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.AppConstant;
import cn.fentato.zzvideo.bean.CommitsBean;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommitsListAdapter extends BaseAdapter {
    Context context;
    List<CommitsBean> list;
    /**
     * Database handle passed to UserHelper on every click, so the current login is looked up at
     * tap time rather than at construction.
     */
    SQLiteDatabase read;
    String phone;
    /**
     * Together, id and idKey decide which request field carries this id: idKey "cid" sends it as
     * channel, "vid" sends it as vid.
     */
    String id;
    String idKey;

    public CommitsListAdapter(Context context, List<CommitsBean> list,
                              String id, String idKey, SQLiteDatabase read) {
        this.context = context;
        this.list = list;
        this.id = id;
        this.idKey = idKey;
        this.read = read;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list, so changes to the same list show up after
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are cached in a ViewHolder tag only once;
        // recycled rows reuse the tag, so every field must be set again below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_commits_list, null);
            holder.head = (ImageView) convertView.findViewById(R.id.commitsHead);
            holder.content = (TextView) convertView.findViewById(R.id.commitsContent);
            holder.name = (TextView) convertView.findViewById(R.id.commitsName);
            holder.time = (TextView) convertView.findViewById(R.id.commitsTime);
            holder.Zan = (LinearLayout) convertView.findViewById(R.id.DianZan);
            holder.ZanCounts = (TextView) convertView.findViewById(R.id.ZanCounts);
            holder.ZanImg = (ImageView) convertView.findViewById(R.id.ZanImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // State "0" means not yet liked; any other value shows the liked icon.
        if (list.get(position).getState().equals("0")) {
            holder.ZanImg.setImageResource(R.mipmap.unlike);
        } else {
            holder.ZanImg.setImageResource(R.mipmap.like);
        }
        holder.ZanCounts.setText(list.get(position).getLikes());
        holder.name.setText(list.get(position).getName());
        holder.time.setText(list.get(position).getTime());
        holder.content.setText(list.get(position).getContent());
        // Avatar values containing "http" are used as full URLs; other values are treated as paths
        // and prefixed with PortUtils.BASE_IMG.
        if (AndroidUtil.containsAny(list.get(position).getPic(),
                "http")) {
            x.image().bind(holder.head, list.get(position).getPic(),
                    AppConstant.HeadOptons);
        } else {
            x.image().bind(holder.head, PortUtils.BASE_IMG + list.get(position).getPic(),
                    AppConstant.HeadOptons);
        }
        // Final copies let the click handler and the network callback update this row's views.
        final ImageView img = holder.ZanImg;
        final LinearLayout linearLayout = holder.Zan;

        holder.Zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = UserHelper.getUserName(read);
                // A null or empty user name means nobody is signed in, so both cases open the
                // login screen.
                if (phone != null) {
                    if (!phone.equals("")) {
                        // Only unliked comments send a request, so tapping an already liked
                        // comment does nothing.
                        if (list.get(position).getState().equals("0")) {
                            DianZan(PortUtils.COMMITS_ZAN, phone,
                                    idKey, id, list.get(position).getId(),
                                    img, linearLayout, list.get(position));
                        }
                    } else {
                        AndroidUtil.toLogin(context);
                    }
                } else {
                    AndroidUtil.toLogin(context);
                }
            }
        });
        return convertView;
    }

    /**
     * 评论点赞
     */
    private void DianZan(String url, String phone, String idKey,
                         String vid, String cid, final ImageView ZanImg,
                         final LinearLayout linearLayout, final CommitsBean bean) {
        // The timestamp is in seconds, and the same value goes into both the sign and the
        // timestamp field.
        long timeStamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(url);
        // The sign is the MD5 of a fixed string followed by the timestamp and the comment id.
        params.addBodyParameter("sign",
                MD5.md5("SIGN_SALT_PLACEHOLDER" + timeStamp + cid));
        params.addBodyParameter("timestamp", String.valueOf(timeStamp));
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("cid", cid);
        // For idKey "cid" with id "12", the request sends vid=0 and channel=12; for "vid" it is
        // reversed. Any other idKey sends neither field.
        if (idKey.equals("cid")) {
            params.addBodyParameter("vid", "0");
            params.addBodyParameter("channel", vid);
        } else if (idKey.equals("vid")) {
            params.addBodyParameter("vid", vid);
            params.addBodyParameter("channel", "0");
        }
        Log.i("ZhengZhouVideo", "评论点赞的参数--" +
                "\nsign--" + MD5.md5("SIGN_SALT_PLACEHOLDER" + timeStamp + cid) +
                "\ntimestamp--" + timeStamp +
                "\nphone--" + phone +
                "\nvid--" + params.getStringParameter("vid") +
                "\nchannel--" + params.getStringParameter("channel") +
                "\ncid--" + cid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ZhengZhouVideo", "评论点赞--" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Only code "1" counts as success; any other code shows a failure toast and
                    // leaves the bean unchanged.
                    if (object.getString("code").equals("1")) {
                        ZanImg.setImageResource(R.mipmap.like);
                        // setOnClickListener makes the view clickable again when the row is
                        // rebound, so the state check in the click handler is what actually
                        // prevents a second like.
                        linearLayout.setClickable(false);
                        bean.setState("1");
                        // Likes are stored as a string and must parse as an integer, so "5"
                        // becomes "6".
                        bean.setLikes(String.valueOf(Integer.parseInt(bean.getLikes()) + 1));
                        // Rebinding the rows draws the updated count and icon from the bean.
                        notifyDataSetChanged();
                    } else {
                        ToastUtil.ToastWithImage(context, 0, "点赞失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView head;
        LinearLayout Zan;
        TextView name, time, ZanCounts, content;
        ImageView ZanImg;
    }
}
