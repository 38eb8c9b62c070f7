/*
 * One filler owns one PageableRequest and reuses it for every page, changing only its current
 * page, and keeps two pieces of state: the next page to ask for and a loading flag. The flag stops
 * startFillList and footer refreshes from sending a second request while one is pending. The
 * constructor registers the filler as the list's footer listener and takes the request's current
 * page as the first page, so that page must be set beforehand. setCollectionFetcher must be called
 * before the first response arrives, since each response goes through the fetcher.
 */
package org.lanravio.http.frame.toolbox;

import android.content.Context;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;

import java.util.Collection;

import org.lanravio.http.frame.adapter.ListAdapter;
import org.lanravio.http.frame.packet.ApiResponse;
import org.lanravio.http.frame.packet.PageableRequest;
import org.lanravio.http.frame.packet.PageableResponse;

/**
 * 分页填充LazyLoadListView: 通过HttpTaskExecutor逐页请求, 由CollectionFetcher取出每页条目追加到列表的适配器,
 * 滑到列表底部时请求下一页, 条目数达到总数时停止; 某页失败时列表底部显示重试
 */
public class LazyLoadListViewFiller implements LazyLoadListView.OnFooterRefreshListener {

    private final Context context;
    private final PageableRequest request;
    private final LazyLoadListView listView;
    private final int firstPage;
    private CollectionFetcher collectionFetcher;
    /** 下一次要请求的页 */
    private int nextPage;
    private boolean loading;

    public LazyLoadListViewFiller(Context context, PageableRequest request, LazyLoadListView listView) {
        this.context = context;
        this.request = request;
        this.listView = listView;
        // Read once, so later changes to the request's page do not move where a restart begins.
        this.firstPage = request.getCurrentPage();
        this.nextPage = firstPage;
        listView.setOnFooterRefreshListener(this);
    }

    public void setCollectionFetcher(CollectionFetcher collectionFetcher) {
        this.collectionFetcher = collectionFetcher;
    }

    /**
     * 从第一页开始向(空的)列表填充; 正在加载时不重复请求
     */
    public void startFillList() {
        if (loading) {
            return;
        }
        // Going back to the first page makes a restart begin from the top instead of going on
        // after the last page loaded.
        nextPage = firstPage;
        listView.reset();
        loadNextPage();
    }

    /**
     * 列表中还没有条目且没有正在进行的加载
     */
    public boolean isEmpty() {
        return !loading && listView.getListAdapter().getCount() == 0;
    }

    @Override
    public void onRefresh(LazyLoadListView view) {
        if (!loading) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        loading = true;
        // The request object is shared, so its page is overwritten on each call.
        request.setCurrentPage(nextPage);
        HttpTaskExecutor.getInstance().execute(context, false, request, null,
                new ResponseListener<ApiResponse<?>>() {

                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    @Override
                    public void onResponse(ApiResponse<?> response) {
                        loading = false;
                        ListAdapter adapter = listView.getListAdapter();
                        Collection<?> items = collectionFetcher.fetch(response);
                        if (items != null) {
                            adapter.addAll(items);
                        }
                        // nextPage moves on only after a response, so after onError the next
                        // footer refresh asks for the same page again.
                        nextPage++;
                        // The cast assumes that every response to this request is a
                        // PageableResponse.
                        int total = ((PageableResponse<?>) response).getTotalCount();
                        // Loading ends when the adapter holds at least total items or the page is
                        // empty; for example, with total 45 and pages of 20, after the third page
                        // the count is 20+20+5=45 and no further page is asked for.
                        if (adapter.getCount() >= total || items == null || items.isEmpty()) {
                            listView.onAllFooterRefreshComplete();
                        } else {
                            listView.onFooterRefreshComplete();
                        }
                    }

                    @Override
                    public void onError(HttpError error) {
                        // Clearing the flag while keeping nextPage lets the retry from the footer
                        // request the failed page.
                        loading = false;
                        listView.onLoadingFailed(error.getErrorCode());
                    }
                });
    }
}
