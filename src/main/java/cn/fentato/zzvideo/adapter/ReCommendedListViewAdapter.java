/*
 * Turns a list of VideoBean into rows of picture, name and time, and loads each picture through
 * xUtils with the news image options.
 */
package cn.fentato.zzvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.AppConstant;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.PortUtils;

import java.util.List;

import org.xutils.x;

/**
 * 视频列表适配器：图片、名字、时间
 */
public class ReCommendedListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference: getCount and getView read the caller's list on each call, so changes to
     * it need notifyDataSetChanged.
     */
    private List<VideoBean> list;

    public ReCommendedListViewAdapter(Context context, List<VideoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_list, null);
        ImageView videoImg = (ImageView) view.findViewById(R.id.videoImg);
        TextView videoName = (TextView) view.findViewById(R.id.videoName);
        TextView videoTime = (TextView) view.findViewById(R.id.videoTime);
        videoName.setText(list.get(position).getName());
        videoTime.setText(list.get(position).getAddtime());
        // A pic that contains "http" anywhere is used as a full URL; anything else is taken as
        // relative, e.g. "a.jpg" becomes BASE_IMG + "a.jpg", that is BASE followed by "img/a.jpg".
        if (AndroidUtil.containsAny(list.get(position).getPic(), "http")) {
            // NewsOptions supplies the crop scaling and the loading and failure placeholders.
            x.image().bind(videoImg, list.get(position).getPic(), AppConstant.NewsOptions);
        } else {
            x.image().bind(videoImg, PortUtils.BASE_IMG + list.get(position).getPic(), AppConstant.NewsOptions);
        }
        return view;
    }
}
