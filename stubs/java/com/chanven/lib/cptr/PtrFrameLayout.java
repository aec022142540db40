// Stand-in for Chanven's CommonPullToRefresh library (com.chanven.lib.cptr): pull-to-refresh with load-more.
// The pull is handed on to ultra-ptr (in.srain.cube.views.ptr); load-more watches the content's AbsListView
// and calls the listener once when its last item comes into view (with automatic load-more off, only when the
// user's scroll ends there), until loadMoreComplete is called.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {
    private boolean loadMoreEnable;
    private boolean autoLoadMoreEnable = true;
    private boolean hasMore = true;
    private boolean loading;
    private boolean atEnd;
    private OnLoadMoreListener onLoadMoreListener;

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AbsListView listView = findListView(getContentView());
        if (listView == null) {
            return;
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                        && view.getLastVisiblePosition() >= view.getCount() - 1) {
                    tryLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!autoLoadMoreEnable) {
                    return;
                }
                if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
                    atEnd = false;
                } else if (!atEnd) {
                    atEnd = tryLoadMore();
                }
            }
        });
    }

    private static AbsListView findListView(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean tryLoadMore() {
        if (!loadMoreEnable || !hasMore || loading || onLoadMoreListener == null) {
            return false;
        }
        loading = true;
        onLoadMoreListener.loadMore();
        return true;
    }

    public void setPtrHandler(final PtrHandler handler) {
        super.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
                return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
            }

            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
                handler.onRefreshBegin(PtrFrameLayout.this);
            }
        });
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public void setAutoLoadMoreEnable(boolean autoLoadMoreEnable) {
        this.autoLoadMoreEnable = autoLoadMoreEnable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void loadMoreComplete(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
    }
}
