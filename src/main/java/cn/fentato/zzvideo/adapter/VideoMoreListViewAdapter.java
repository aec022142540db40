/*
 * Shows related videos with the row layout and image rules inherited from
 * ReCommendedListViewAdapter.
 */
package cn.fentato.zzvideo.adapter;

import android.content.Context;

import cn.fentato.zzvideo.bean.VideoBean;

import java.util.List;

/**
 * 相关视频列表适配器
 */
public class VideoMoreListViewAdapter extends ReCommendedListViewAdapter {

    public VideoMoreListViewAdapter(Context context, List<VideoBean> list) {
        super(context, list);
    }
}
