/*
 * Shows history rows with the inherited video row layout; HistoryHelper puts the watch time into
 * addtime, so that time is what each row shows.
 */
package cn.fentato.zzvideo.adapter;

import android.content.Context;

import cn.fentato.zzvideo.bean.VideoBean;

import java.util.List;

/**
 * 历史记录列表适配器
 */
public class HistoryListViewAdapter extends ReCommendedListViewAdapter {

    public HistoryListViewAdapter(Context context, List<VideoBean> list) {
        super(context, list);
    }
}
