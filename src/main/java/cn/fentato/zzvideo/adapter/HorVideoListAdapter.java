/*
 * Supplies the horizontal list of related videos on the video detail page, one row per VideoBean
 * with its name and picture. Each row is inflated fresh and does not reuse convertView. A row's
 * name is drawn in the light text colour when its id equals the videoID given at construction.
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
 * 视频详情页
 * 横排视频列表适配器
 */

public class HorVideoListAdapter extends BaseAdapter {
    private Context context;
    private List<VideoBean> list;
    /**
     * Id of the video being shown, matched against each bean's id to pick out its row.
     */
    private String videoID;

    public HorVideoListAdapter(Context context, List<VideoBean> list, String
            videoID) {
        this.context = context;
        this.list = list;
        this.videoID = videoID;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the VideoBean, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout
                .item_hor_video_list, null);
        ImageView videoMoreImg = (ImageView) view.findViewById(R.id
                .videoMoreImg);
        TextView videoMoreName = (TextView) view.findViewById(R.id
                .videoMoreName);
        videoMoreName.setText(list.get(position).getName());
        // Picture paths that AndroidUtil.containsAny matches against "http" are bound as they are.
        // Any other path is treated as relative and prefixed with PortUtils.BASE_IMG.
        if (AndroidUtil.containsAny(list.get(position).getPic()
                , "http")) {
            x.image().bind(videoMoreImg, list.get(position).getPic(), AppConstant
                    .NewsOptions);
        } else {
            x.image().bind(videoMoreImg, PortUtils.BASE_IMG + list.get(position)
                    .getPic(), AppConstant.NewsOptions);
        }
        // getId must be non-null or equals throws. There is no else branch resetting the colour
        // because every row is a newly inflated view.
        if (list.get(position).getId().equals(videoID)) {
            videoMoreName.setTextColor(context.getResources().getColor(R.color
                    .light_text));
        }
        return view;
    }
}
