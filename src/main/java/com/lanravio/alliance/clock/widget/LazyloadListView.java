/*
 * ListView that appends a non-selectable footer and listens to its own scrolling; when the footer
 * comes into view while idle, it switches to loading and asks the refresh listener for the next
 * page. The owner reports back through onFooterRefreshComplete, onAllFooterRefreshComplete or
 * onLoadingFailed. showState mirrors the resulting state in the footer's progress bar and text,
 * and only the failed state makes the text clickable for a retry.
 */
package com.lanravio.alliance.clock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.alliance.clock.main.R;

import org.lanravio.http.frame.toolbox.LazyLoadListView;

/**
 * 底部带加载栏的ListView: 滑到底部时向OnFooterRefreshListener要下一页, 全部加载完显示"已全部加载",
 * 加载失败时显示可点击的重试
 */
public class LazyloadListView extends ListView implements LazyLoadListView, AbsListView.OnScrollListener {
	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_ALL_LOADED = 2;
	private static final int STATE_FAILED = 3;

	private View mFooter;
	private View mProgressBar;
	private TextView mRetry;
	/**
	 * Only STATE_IDLE lets scrolling trigger a load, so in the loading, all-loaded and failed
	 * states scrolling never requests a page.
	 */
	private int mState = STATE_IDLE;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private org.lanravio.http.frame.adapter.ListAdapter<?> mListAdapter;

	public LazyloadListView(Context context) {
		this(context, null);
	}

	public LazyloadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = LayoutInflater.from(context).inflate(R.layout.footer, this, false);
		mProgressBar = mFooter.findViewById(R.id.footer_progressbar);
		mRetry = (TextView) mFooter.findViewById(R.id.footer_retry);
		mRetry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mState == STATE_FAILED) {
					refresh();
				}
			}
		});
		// Added in the constructor before any adapter is set, with isSelectable false so the
		// footer cannot be clicked as a list item.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
		showState(STATE_IDLE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Keeps a typed reference only when the adapter is the framework's ListAdapter; otherwise
		// getListAdapter returns null.
		mListAdapter = adapter instanceof org.lanravio.http.frame.adapter.ListAdapter ? (org.lanravio.http.frame.adapter.ListAdapter<?>) adapter
				: null;
		super.setAdapter(adapter);
	}

	@Override
	public org.lanravio.http.frame.adapter.ListAdapter<?> getListAdapter() {
		return mListAdapter;
	}

	@Override
	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	@Override
	public void onFooterRefreshComplete() {
		showState(STATE_IDLE);
	}

	@Override
	public void onAllFooterRefreshComplete() {
		showState(STATE_ALL_LOADED);
	}

	@Override
	public void onLoadingFailed(int state) {
		showState(STATE_FAILED);
	}

	@Override
	public void reset() {
		// reset shows the loading state, so scrolling requests no page until a completion call
		// returns the view to idle.
		showState(STATE_LOADING);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 加载栏(最后一项)露出时加载下一页
		if (mState == STATE_IDLE && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// For example, 20 rows plus the footer give totalItemCount 21; with the first visible
			// at 15 and 6 visible, 21 >= 21 and a load starts.
			refresh();
		}
	}

	private void refresh() {
		showState(STATE_LOADING);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onRefresh(this);
		}
	}

	private void showState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == STATE_IDLE || state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mRetry.setText(state == STATE_ALL_LOADED ? R.string.load_finish
				: state == STATE_FAILED ? R.string.load_faild : R.string.loading_more);
		mRetry.setClickable(state == STATE_FAILED);
	}
}
