// Stand-in for Chanven's CommonPullToRefresh library (com.chanven.lib.cptr): the load-more callback.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
