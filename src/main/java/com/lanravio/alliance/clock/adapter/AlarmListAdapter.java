/*
 * Lists star alarms as rows, each wrapped in an AlarmWrapper holding download state, progress,
 * selection and playback flags. Wrappers are built from the download manager's records when a list
 * is set or added. update refreshes them whenever the observer registered in the constructor sees
 * the download table change. Row taps and the choose button start downloads and keep a pending
 * selection in intentChecked, which update completes once the file finishes; every row plays
 * through one shared SoundPlayer. saveCheckedClock persists the selection, add restores it by
 * name, and release stops the player and unregisters the observer.
 */
package com.lanravio.alliance.clock.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.alliance.clock.api.response.StarAlarm;
import com.lanravio.alliance.clock.download.DownloadInfo;
import com.lanravio.alliance.clock.download.DownloadManager;
import com.lanravio.alliance.clock.download.DownloadProvider;
import com.lanravio.alliance.clock.download.Helper;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.main.Session;
import com.lanravio.alliance.clock.media.SoundPlayer;
import com.lanravio.alliance.clock.utils.Logger;
import com.lanravio.alliance.clock.utils.ToastMaster;
import com.lanravio.alliance.clock.widget.RemoteImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AlarmListAdapter extends BaseListAdapter<StarAlarm> {

	/**
	 * Registered on the download table in the constructor and unregistered only by release, so the
	 * adapter keeps receiving changes until then.
	 */
	private DownloadManagerContentObserver mObserver = new DownloadManagerContentObserver();
	private AlarmListener alarmListener;
	/**
	 * The one wrapper shown as chosen; setChecked unflags the previous one before replacing it.
	 */
	private AlarmWrapper currentChecked;
	/**
	 * The wrapper whose play button shows pause; cleared when playback ends or is stopped from its
	 * row.
	 */
	private AlarmWrapper currentPlayed;
	private SoundPlayer soundPlayer;
	/**
	 * Wrapper whose download was started by a row tap or the choose button and should be selected
	 * once update sees it finished; a newer request replaces an older one.
	 */
	private AlarmWrapper intentChecked;
	/**
	 * Wrappers in the same order as the base list, so getView indexes them by position; setList
	 * clears it and add appends to it.
	 */
	private List<AlarmWrapper> alarmList;

	public AlarmListAdapter(Context context) {
		super(context);
		mContext.getContentResolver().registerContentObserver(
				DownloadProvider.DownloadTableMetaData.CONTENT_URI, true, mObserver);
		alarmList = new ArrayList<AlarmWrapper>();
	}

	/**
	 * Re-derives each wrapper's state and progress from infos, keyed by mappingId: no entry means
	 * not downloaded, a success status means finished, anything else means loading. Progress is
	 * current over total bytes as a percentage, e.g. 512 of 2048 bytes gives 512f / 2048 * 100 =
	 * 25.
	 */
	public void update(HashMap<String, DownloadInfo> infos) {
		if (alarmList == null) {
			return;
		}
		for (AlarmWrapper alarm : alarmList) {
			// Read before setState, so the play below happens only on the loading-to-finished step
			// and not on every later table change.
			boolean wasLoading = alarm.isLoading();
			DownloadInfo info = infos.get(mappingId(alarm));
			alarm
					.setState(info == null ? AlarmWrapper.STATE_NOT_DOWNLOAD
							: DownloadProvider.DownloadTableMetaData.isStatusSuccess(info.mStatus) ? AlarmWrapper.STATE_FINISHED
									: AlarmWrapper.STATE_LOADING);
			alarm
					.setDownloadProgress((int) (info != null ? (float) info.mCurrentBytes
							/ info.mTotalBytes * 100 : 0));

			// A download started by a row tap or choose button has now finished. Select it, and
			// notify the listener only when the request came from the choose button (jump set).
			// The request is then done, so later changes of the download table don't repeat it.
			if (alarm.equals(intentChecked) && alarm.isFinished()) {
				setChecked(alarm);
				if (alarmListener != null && intentChecked.isJump()) {
					alarmListener.onAlarmChecked(alarm);
				}
				intentChecked = null;
			} else if (alarm.equals(currentPlayed) && wasLoading && alarm.isFinished()) {
				// Plays once, when its download has just finished.
				play(alarm);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends wrappers only for the new items after the base list grows, keeping the existing
	 * wrappers and their flags.
	 */
	@Override
	public void addAll(Collection<StarAlarm> list) {
		super.addAll(list);
		add(list);
	}

	// Download key: alarm name plus the sound file's extension
	private String mappingId(AlarmWrapper alarm) {
		String url = alarm.getStarAlarm().getAlarm_sound();
		String suffix;
		// The last dot in the URL starts the extension, e.g. name Rain with sound .../rain.mp3
		// gives Rain.mp3; with no dot at all, .amr is used.
		int pos = url.lastIndexOf(".");
		if (pos != -1) {
			suffix = url.substring(pos);
		} else {
			suffix = ".amr";
		}
		// add, update, downloadAlarm and getAlarmPath all look records up by this key, so it must
		// stay the same for a given alarm.
		return alarm.getStarAlarm().getAlarm_name() + suffix;
	}

	@Override
	public void setList(List<StarAlarm> list) {
		super.setList(list);
		// The wrappers follow the new list, not the old one.
		alarmList.clear();
		add(list);
	}

	/**
	 * Wraps each item and takes its state and progress from the download manager's current
	 * records, the same way update does. The item whose name equals the persisted alarm_star_name
	 * becomes selected. Null or empty input changes nothing and skips the redraw.
	 */
	private void add(Collection<StarAlarm> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		DownloadManager manager = Session.getInstance().getDownloadManager();
		HashMap<String, DownloadInfo> downloadInfos = manager
				.getDownloadingAlarms();
		for (StarAlarm starAlarm : list) {
			AlarmWrapper alarm = new AlarmWrapper();
			alarm.setStarAlarm(starAlarm);
			DownloadInfo info = downloadInfos.get(mappingId(alarm));
			String alarmName = FansClocksApplaction.getInstance()
					.getPersistentCache("alarm_star_name");
			if (alarmName != null && alarmName.equals(starAlarm.getAlarm_name())) {
				setChecked(alarm);
			}
			alarm
					.setState(info == null ? AlarmWrapper.STATE_NOT_DOWNLOAD
							: DownloadProvider.DownloadTableMetaData.isStatusSuccess(info.mStatus) ? AlarmWrapper.STATE_FINISHED
									: AlarmWrapper.STATE_LOADING);
			alarm
					.setDownloadProgress((int) (info != null ? (float) info.mCurrentBytes
							/ info.mTotalBytes * 100 : 0));
			alarmList.add(alarm);
			
			// A pending record is resumed so that a row shown as loading keeps receiving progress.
			if (null != info
					&& DownloadProvider.DownloadTableMetaData.isStatusPending(info.mStatus)) {
				manager.resumeDownload(info.mId);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps at most one wrapper flagged: the previous selection is unflagged before the new one is
	 * stored.
	 */
	private void setChecked(AlarmWrapper alarm) {
		if (currentChecked != null) {
			currentChecked.setChecked(false);
		}
		alarm.setChecked(true);
		currentChecked = alarm;
	}

	/**
	 * Same single-holder rule for the playing flag; it does not start any sound itself.
	 */
	private void setCurrentPlay(AlarmWrapper alarm) {
		if (currentPlayed != null) {
			currentPlayed.setPlaying(false);
		}
		alarm.setPlaying(true);
		currentPlayed = alarm;
	}

	/**
	 * Releases any previous player first so sounds from this adapter don't overlap, then plays the
	 * file from getAlarmPath; a null or empty path plays nothing.
	 */
	private void play(AlarmWrapper alarm) {
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		String path = getAlarmPath(alarm);
		if (!TextUtils.isEmpty(path)) {
			soundPlayer = new SoundPlayer(path);
			soundPlayer.play();
			// The end callback returns the row to its play icon by clearing currentPlayed and
			// redrawing.
			soundPlayer
					.setOnPlayEndListener(new SoundPlayer.OnPlayEndListener() {

						@Override
						public void onPlayEnd() {
							currentPlayed.setPlaying(false);
							currentPlayed = null;
							notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * Call when the list is no longer shown: frees the player and stops the observer, which
	 * otherwise keeps calling update.
	 */
	public void release() {
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}

	/**
	 * Stores the chosen alarm's name, sound path and background image under fixed keys; add reads
	 * alarm_star_name back to restore the selection. Does nothing when no alarm is selected.
	 */
	public void saveCheckedClock() {
		if (currentChecked != null) {
			FansClocksApplaction.getInstance().persistentlyCache(
					"alarm_star_name",
					currentChecked.getStarAlarm().getAlarm_name());
			FansClocksApplaction.getInstance().persistentlyCache("alarm_path",
					getAlarmPath(currentChecked));
			FansClocksApplaction.getInstance().persistentlyCache("star_uri",
					currentChecked.getStarAlarm().getBg_img());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows past the end of the wrapper list are returned as given, without binding.
		if (alarmList.size() > position) {
			AlarmWrapper alarm = alarmList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_alarm_list, null);
			}
			ViewHolder viewHolder = getFromView(convertView);
			viewHolder.render(alarm);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views and stores itself as the row's tag, so getFromView reuses it when
	 * the row is recycled.
	 */
	private class ViewHolder {
		RemoteImageView starIv;
		TextView starName;
		ViewAnimator chooseAnim;
		Button chooseStarBtn;
		Button playAlarmBtn;
		TextView choosedLabel;
		View view;

		public ViewHolder(View view) {
			starIv = (RemoteImageView) view.findViewById(R.id.item_star);
			starName = (TextView) view.findViewById(R.id.star_name);

			chooseAnim = (ViewAnimator) view
					.findViewById(R.id.choose_view_anim);
			chooseStarBtn = (Button) view.findViewById(R.id.choose_star_btn);
			playAlarmBtn = (Button) view.findViewById(R.id.play_alarm_btn);
			choosedLabel = (TextView) view.findViewById(R.id.choosed_label);
			view.setTag(this);
			this.view = view;
		}

		/**
		 * Every listener is set again on each call because a recycled row may now show a different
		 * alarm.
		 */
		public void render(final AlarmWrapper alarm) {
			if (alarm == null) {
				return;
			}
			// Row tap: a finished alarm that is already selected is reported to the listener, and
			// a finished one not yet selected just becomes selected. A not-downloaded one starts
			// downloading with jump false, so update selects it later without reporting. A loading
			// one only shows a toast.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (alarm.isFinished()) {
						if (currentChecked == alarm) {
							if (alarmListener != null) {
								alarmListener.onAlarmChecked(alarm);
							}
						} else {
							setChecked(alarm);
							notifyDataSetChanged();
						}
					} else if (!alarm.isLoading()) {
						intentChecked = alarm;
						intentChecked.setJump(false);
						downloadAlarm(alarm);
						notifyDataSetChanged();
					} else {
						ToastMaster.popToast(getContext(), "正在下载，请稍候...");
					}

				}
			});

			// Child 1 of the animator is shown for the selected row, child 0 otherwise.
			chooseAnim.setDisplayedChild(alarm.isChecked() ? 1 : 0);

			if (alarm.getStarAlarm() != null) {
				starIv.setImageUri(alarm.getStarAlarm().getAlarm_img());
				starName.setText(alarm.getStarAlarm().getAlarm_name());
			}

			// While loading, the button only shows the percentage and has no click action.
			if (alarm.isLoading()) {
				playAlarmBtn.setOnClickListener(null);
				playAlarmBtn.setText(alarm.getDownloadProgress() + "%");
				playAlarmBtn.setBackgroundResource(R.drawable.btn_alarm);
			} else if (alarm.isPlaying()) {
				playAlarmBtn.setText("");
				playAlarmBtn.setBackgroundResource(R.drawable.btn_alarm_pause);
				// Pause stops the shared player and clears the playing flag on this row and on any
				// other current one.
				playAlarmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alarm.setPlaying(false);
						if (currentPlayed != null && currentPlayed != alarm) {
							currentPlayed.setPlaying(false);
						}
						if (soundPlayer != null) {
							soundPlayer.release();
						}
						currentPlayed = null;
						notifyDataSetChanged();
					}
				});

			} else {
				playAlarmBtn.setText("");
				playAlarmBtn.setBackgroundResource(R.drawable.btn_alarm_play);
				// Play makes the row current first, so a not-yet-downloaded alarm is played by
				// update once its download goes from loading to finished.
				playAlarmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setCurrentPlay(alarm);
						if (alarm.isFinished()) {
							play(alarm);
						} else if (!alarm.isLoading()) {
							if (soundPlayer != null) {
								soundPlayer.release();
								soundPlayer = null;
							}
							// Set here, before the observer reports, so the row shows progress at
							// once and update sees it as loading when the file finishes.
							alarm.setState(AlarmWrapper.STATE_LOADING);
							downloadAlarm(alarm);
						}
						notifyDataSetChanged();
					}
				});
			}

			// Choose stops any playback, then selects and reports a finished alarm. Otherwise it
			// starts the download with jump true, so update reports the alarm when finished, or it
			// shows a toast while loading.
			chooseStarBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (soundPlayer != null) {
						soundPlayer.release();
						soundPlayer = null;
					}
					if (currentPlayed != null) {
						currentPlayed.setPlaying(false);
						currentPlayed = null;
					}
					if (alarm.isFinished()) {
						setChecked(alarm);
						if (alarmListener != null) {
							alarmListener.onAlarmChecked(alarm);
						}
					} else if (!alarm.isLoading()) {
						intentChecked = alarm;
						intentChecked.setJump(true);
						downloadAlarm(alarm);
					} else {
						ToastMaster.popToast(getContext(), "正在下载，请稍候...");
					}
					notifyDataSetChanged();
				}
			});
			// Tapping the chosen label reports the alarm again without changing the selection.
			choosedLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (alarmListener != null) {
						alarmListener.onAlarmChecked(alarm);
					}

				}
			});
		}
	}

	/**
	 * Returns the holder stored as the view's tag, or builds one, which stores itself as the tag.
	 */
	public ViewHolder getFromView(View view) {
		Object tag = view.getTag();
		if (tag instanceof ViewHolder) {
			return (ViewHolder) tag;
		} else {
			return new ViewHolder(view);
		}
	}

	public AlarmListener getAlarmListener() {
		return alarmListener;
	}

	public void setAlarmListener(AlarmListener alarmListener) {
		this.alarmListener = alarmListener;
	}
	
	/**
	 * Skips the base refill when the new collection has the same size and contains every current
	 * item, ignoring order: current [A, B] with [B, A] keeps the list, with [A, C] refills. A null
	 * collection counts as size 0, so it is ignored only when the list is already empty.
	 */
	@Override
	public void reFill(Collection<StarAlarm> collection) {
		int collectionSize = collection != null ? collection.size()
				: 0;
		List<StarAlarm> alarms = super.getList();
		if (collectionSize == alarms.size()) {
			boolean isEqual = true;
			
			for (StarAlarm starAlarm : alarms) {
				if (!collection.contains(starAlarm)) {
					isEqual = false;
					break;
				} 
			}

			if (!isEqual) {
				super.reFill(collection);
			}
		} else {
			super.reFill(collection);
		}
	}

	private void updateView(int index) {
	}

	/**
	 * Receives a downloaded alarm the user confirmed, either directly or when a choose-button
	 * download finishes.
	 */
	public interface AlarmListener {
		public void onAlarmChecked(AlarmWrapper alarm);
	}

	/**
	 * Enqueues a download of the alarm's sound unless a usable record exists. A record whose save
	 * file is missing or under 1024 bytes is removed and downloaded again. If the save path cannot
	 * be generated, a toast is shown and the existing record is kept.
	 */
	private void downloadAlarm(AlarmWrapper alarm) {
		DownloadManager manager = Session.getInstance().getDownloadManager();
		HashMap<String, DownloadInfo> alarms = manager.getDownloadingAlarms();
		String url = alarm.getStarAlarm().getAlarm_sound();
		String key = mappingId(alarm);
		int sourceType = 0;
		String mimeType = "audio/amr";
		int destination = Helper.DESTINATION_EXTERNAL;

		DownloadInfo info = alarms.get(key);
		if (info != null) {
			try {
				// Same key, mime type, destination and source type as getAlarmPath, so both
				// resolve the same file.
				String saveFile = Helper.generateSaveFile(key, mimeType, destination, 0, sourceType);
				File file = new File(saveFile);
				if (!file.exists() || file.length() < 1024) {
					manager.remove(info.mId);
					info = null;
				}
			} catch (Helper.GenerateSaveFileError e) {
				e.printStackTrace();
				ToastMaster.popToast(mContext, "SD卡存储空间不足");
			}
		}
		if (info == null) {
			Logger.i("alarm hasn't download :" + alarm.getStarAlarm().getAlarm_name());
			DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(url));

			request.setPackageName("alarm_" + alarm.getStarAlarm().getAlarm_sound());
			// The title is the mappingId key and the description is the alarm name.
			request.setTitle(key);
			request.setShowRunningNotification(false);
			request.setSourceType(sourceType);
			request.setMimeType(mimeType);
			request.setDestination(destination);
			request.setDescription(alarm.getStarAlarm().getAlarm_name());
			manager.enqueue(request);
		} else {
			Logger.i("alarm has download aready:" + alarm.getStarAlarm().getAlarm_name());
		}
	}

	/**
	 * Returns the save path only when the download manager holds a record for this alarm's key,
	 * else null; a path-generation error also yields null after a toast. Whether the file exists
	 * is not checked.
	 */
	public String getAlarmPath(AlarmWrapper alarm) {
		int sourceType = 0;
		String mimeType = "audio/amr";
		int destination = Helper.DESTINATION_EXTERNAL;

		DownloadManager manager = Session.getInstance().getDownloadManager();
		HashMap<String, DownloadInfo> alarms = manager.getDownloadingAlarms();
		String key = mappingId(alarm);

		String saveFile = null;
		DownloadInfo info = alarms.get(key);
		if (info != null) {
			try {
				saveFile = Helper.generateSaveFile(key, mimeType, destination, 0, sourceType);
			} catch (Helper.GenerateSaveFileError e) {
				e.printStackTrace();
				ToastMaster.popToast(mContext, "SD卡存储空间不足");
			}
		}
		return saveFile;
	}

	/**
	 * Per-row view state for one StarAlarm; state starts at STATE_NOT_DOWNLOAD because int fields
	 * default to 0.
	 */
	public static class AlarmWrapper {
		public static final int STATE_NOT_DOWNLOAD = 0;
		public static final int STATE_LOADING = 1;
		public static final int STATE_FINISHED = 2;

		private StarAlarm starAlarm;
		private boolean isChecked;
		private int state;
		private int downloadProgress;
		private boolean isPlaying;
		/**
		 * True when the pending download came from the choose button, so update also reports the
		 * alarm to the listener.
		 */
		private boolean jump;

		public boolean isJump() {
			return jump;
		}

		public void setJump(boolean jump) {
			this.jump = jump;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public int getDownloadProgress() {
			return downloadProgress;
		}

		public void setDownloadProgress(int downloadProgress) {
			this.downloadProgress = downloadProgress;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public StarAlarm getStarAlarm() {
			return starAlarm;
		}

		public void setStarAlarm(StarAlarm starAlarm) {
			this.starAlarm = starAlarm;
		}

		public boolean isFinished() {
			return this.state == STATE_FINISHED;
		}

		public boolean isLoading() {
			return this.state == STATE_LOADING;
		}

		public boolean isUnLoaded() {
			return this.state == STATE_NOT_DOWNLOAD;
		}

		public void setPlaying(boolean isPlaying) {
			this.isPlaying = isPlaying;
		}

		public boolean isPlaying() {
			return isPlaying;
		}

	}

	/**
	 * Built with a Handler created on the thread that constructs the adapter, so onChange, and the
	 * update it triggers, run on that thread's looper. Each change re-reads every record and
	 * refreshes all wrappers.
	 */
	private class DownloadManagerContentObserver extends ContentObserver {

		public DownloadManagerContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			HashMap<String, DownloadInfo> infos = Session.getInstance()
					.getDownloadManager().getDownloadingAlarms();
			
			update(infos);
		}
	}

}
