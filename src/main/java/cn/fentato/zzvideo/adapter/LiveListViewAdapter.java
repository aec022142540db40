/*
 * Adapter for the recommended live list. Each row shows a circular type image, a name, a detail
 * line, and a broadcast time that is hidden when empty. Unlike the other adapters it recycles
 * convertView through a ViewHolder stored as the view's tag, so every field a row shows must be
 * set on every call.
 */
package cn.fentato.zzvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.AppConstant;
import cn.fentato.zzvideo.bean.RecommendedBean;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.widgets.CircleImageView;

import java.util.List;

import org.xutils.x;

/**
 * 推荐直播列表适配器
 */

public class LiveListViewAdapter extends BaseAdapter {

    private Context context;

    private List<RecommendedBean> list;

    public LiveListViewAdapter(Context context, List<RecommendedBean> list) {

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
        // On first use the row is inflated, its child views are looked up once and cached in the
        // tag. Recycled rows fetch them back from the tag instead of calling findViewById again.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .item_live_listview, null);
            holder.name = (TextView) convertView.findViewById(R.id.liveName);
            holder.time = (TextView) convertView.findViewById(R.id.liveOfTyprName);
            holder.detail = (TextView) convertView.findViewById(R.id.liveDetail);
            holder.typeImg = (CircleImageView) convertView.findViewById(R.id.typeImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Full "http" addresses are loaded directly. Any other img value gets PortUtils.BASE_IMG
        // in front before xUtils binds it.
        if (AndroidUtil.containsAny(list.get(position).img, "http")) {
            x.image().bind(holder.typeImg, list.get(position).img, AppConstant.NormalOptons);
        } else {
            x.image().bind(holder.typeImg, PortUtils.BASE_IMG + list.get(position).img,
                    AppConstant.NormalOptons);
        }
        holder.name.setText(list.get(position).name);
        holder.detail.setText(list.get(position).detail);
        // bctime must be non-null. Both branches set visibility explicitly because a recycled row
        // may still be GONE, or still VISIBLE, from the item it showed before.
        if (!list.get(position).bctime.equals("")) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(list.get(position).bctime);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled convertView can be refilled without new lookups.
     */
    class ViewHolder {
        TextView name, time, detail;
        CircleImageView typeImg;
    }
}
