// Stand-in for Chanven's CommonPullToRefresh library (com.chanven.lib.cptr): the pull-to-refresh callback.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
