/*
 * Lists star alarms that a LazyLoadListViewFiller fetches page by page from the ALARM_LIST API
 * into an AlarmListAdapter. Choosing an alarm saves the checked choice and opens
 * StarAlarmActivity. The choice is also saved in onStop. On the first visit (flag
 * "first_in_alarm_list"), a dot is shown on the right action and a reminder dialog pops up after
 * one second. The right action also opens that dialog on demand. onResume starts a new fill if the
 * list is still empty.
 */
package com.lanravio.alliance.clock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanravio.alliance.clock.adapter.AlarmListAdapter;
import com.lanravio.alliance.clock.api.FansAlarmApi;
import com.lanravio.alliance.clock.api.request.PageableRequest;
import com.lanravio.alliance.clock.api.request.PageableRequestBody;
import com.lanravio.alliance.clock.api.request.RequestHeader;
import com.lanravio.alliance.clock.api.response.AlarmList;
import com.lanravio.alliance.clock.api.response.PageableResponse;
import com.lanravio.alliance.clock.api.response.StarAlarm;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.widget.ActionBar;
import com.lanravio.alliance.clock.widget.FansRemindDialog;
import com.lanravio.alliance.clock.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.lanravio.http.frame.packet.ApiResponse;
import org.lanravio.http.frame.toolbox.CollectionFetcher;
import org.lanravio.http.frame.toolbox.LazyLoadListViewFiller;

/**
 * Supplies the title text for this screen's navigation bar.
 */
@NavigationConfig("选择偶像闹钟")
public class StarAlarmListActivity extends ActionBarActivity {
	private static final int POP_DOWN_FANS_REMIND = 1010;
	private static final int DELAY_TO_POP_REMIND = 1000;

	private LazyloadListView mListView;

	private AlarmListAdapter mAdapter;
	private LazyLoadListViewFiller filler;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case POP_DOWN_FANS_REMIND:
				FansRemindDialog remindDialog = new FansRemindDialog(StarAlarmListActivity.this);
				remindDialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_list);
		boolean isFirstIn = FansClocksApplaction.getInstance().getBooleanCache(
				"first_in_alarm_list");
		setRightActionText("提醒");
		// The left action view is hidden, so this screen has no left action item.
		getSupportedActionBar().getLeftView().setVisibility(View.GONE);
		if (isFirstIn) {
			setRightActionBarDotVisible(View.VISIBLE);
			// The handler holds an implicit reference to the activity; onDestroy removes the message.
			mHandler.sendEmptyMessageDelayed(POP_DOWN_FANS_REMIND, DELAY_TO_POP_REMIND);
		}
		mListView = (LazyloadListView) findViewById(R.id.alarm_list);
		mAdapter = new AlarmListAdapter(this);
		mAdapter.setAlarmListener(new AlarmListAdapter.AlarmListener() {

			@Override
			public void onAlarmChecked(AlarmListAdapter.AlarmWrapper checked) {
				// Persists the adapter's checked alarm before StarAlarmActivity opens.
				mAdapter.saveCheckedClock();
				Intent intent = new Intent(StarAlarmListActivity.this, StarAlarmActivity.class);
				startActivity(intent);
			}
		});
		mListView.setAdapter(mAdapter);
		// The adapter is given an empty list before the filler starts, so it has a list to show
		// and append to from the start.
		List<StarAlarm> list = new ArrayList<StarAlarm>();
		mAdapter.setList(list);
		mListView.setAdapter(mAdapter);
		PageableRequest request = new PageableRequest(new RequestHeader(FansAlarmApi.ALARM_LIST, "10000"),
				new PageableRequestBody());
		filler = new LazyLoadListViewFiller(this, request, mListView);
		filler.setCollectionFetcher(new CollectionFetcher() {

			// Assumes every response is a PageableResponse of AlarmList and hands its item
			// collection to the filler to append.
			@Override
			public Collection<?> fetch(ApiResponse<?> response) {
				PageableResponse<AlarmList> result = (PageableResponse<AlarmList>) response;
				return result.getData().getItems();
			}
		});

		filler.startFillList();
	}

	@Override
	protected void onActionBarItemClick(View v, int action) {
		if (action == ActionBar.RIGHT_ITEM) {
			FansRemindDialog remindDialog = new FansRemindDialog(StarAlarmListActivity.this);
			remindDialog.show();
		}
		super.onActionBarItemClick(v, action);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries loading only when nothing has been loaded, so returning to a filled list does
		// not fetch it again.
		if (filler.isEmpty()) {
			filler.startFillList();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving in onStop keeps the checked alarm even when the user leaves without picking
		// through the listener.
		mAdapter.saveCheckedClock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.release();
		mHandler.removeMessages(POP_DOWN_FANS_REMIND);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, StarAlarmListActivity.class);
		context.startActivity(intent);
	}

}
