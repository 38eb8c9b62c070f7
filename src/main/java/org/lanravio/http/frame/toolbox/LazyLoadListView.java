/*
 * Contract for a list that loads more items from its footer. The view is told when loading
 * completes, when all data is loaded or when loading fails, and it exposes its adapter.
 */
package org.lanravio.http.frame.toolbox;

import org.lanravio.http.frame.adapter.ListAdapter;

public interface LazyLoadListView {

    void setOnFooterRefreshListener(OnFooterRefreshListener l);

    void onFooterRefreshComplete();

    void onAllFooterRefreshComplete();

    void onLoadingFailed(int state);

    void reset();

    ListAdapter<?> getListAdapter();

    public static interface OnFooterRefreshListener {
        public void onRefresh(LazyLoadListView listView);
    }
}
