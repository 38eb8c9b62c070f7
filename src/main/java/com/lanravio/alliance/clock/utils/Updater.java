/*
 * Drives a version upgrade. update() sends a version request through the shared executor and shows
 * a dialog with the returned version name and description; on acceptance it queues the package on
 * the app's DownloadManager. A content observer on the download table waits for that download to
 * finish and hands the saved file to Utils.installApk. CallBack reports updateFinsh when the user
 * declines or installation is handed off, and updateError when the request, the download or the
 * file lookup fails.
 */
package com.lanravio.alliance.clock.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.alliance.clock.api.FansAlarmApi;
import com.lanravio.alliance.clock.api.request.FansApiRequest;
import com.lanravio.alliance.clock.api.request.RequestHeader;
import com.lanravio.alliance.clock.api.response.VersionUpgradeDetail;
import com.lanravio.alliance.clock.download.DownloadInfo;
import com.lanravio.alliance.clock.download.DownloadManager;
import com.lanravio.alliance.clock.download.DownloadProvider;
import com.lanravio.alliance.clock.download.Helper;
import com.lanravio.alliance.clock.main.R;
import com.lanravio.alliance.clock.main.Session;

import java.io.File;

import org.lanravio.http.frame.packet.ApiResponse;

/**
 * 版本升级: 向服务器(fans070)查询版本信息, 弹框提示, 选择立即更新则下载安装包并交给系统安装
 */
public class Updater {

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private Context context;

	public Updater(Context context) {
		this.context = context;
	}

	/**
	 * @param showProgress 请求时是否显示加载框
	 * @param callBack 流程结束时 updateFinsh, 请求或下载失败时 updateError
	 * @param userId 用户id
	 */
	public void update(boolean showProgress, final CallBack callBack, String userId) {
		// The request carries only a header with the upgrade action and the user id; the body is
		// null.
		FansApiRequest request = new FansApiRequest(new RequestHeader(FansAlarmApi.VERSIONUPGRADE, userId), null);
		Utils.getDefaultExecutor().execute(context, showProgress, request, null,
				new ResponseListener<ApiResponse<?>>() {

					@Override
					public void onResponse(ApiResponse<?> result) {
						// The response data is cast to VersionUpgradeDetail, and the dialog is
						// shown for every successful response.
						showUpdateDialog((VersionUpgradeDetail) result.getData(), callBack);
					}

					@Override
					public void onError(HttpError error) {
						callBack.updateError();
					}
				});
	}

	private void showUpdateDialog(final VersionUpgradeDetail detail, final CallBack callBack) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.fond_newversion)
				.setMessage(detail.getVersionName() + "\n" + detail.getDescription())
				.setPositiveButton(R.string.now_upgrade_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(detail, callBack);
					}
				})
				.setNegativeButton(R.string.later_upgrade_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.updateFinsh();
					}
				}).show();
	}

	/**
	 * 用下载管理器下载安装包, 完成后交给系统安装
	 */
	private void download(VersionUpgradeDetail detail, final CallBack callBack) {
		final DownloadManager manager = Session.getInstance().getDownloadManager();
		String url = detail.getDownloadUrl();
		// 以安装包文件名为下载标题; 以前下载过的记录和文件删掉重新下载
		final String title = url.substring(url.lastIndexOf('/') + 1);
		DownloadInfo old = manager.getDownloadingAlarms().get(title);
		if (old != null) {
			manager.remove(old.mId);
		}
		// A one-element array lets the anonymous observer read the id that enqueue returns after
		// registration.
		final long[] id = new long[1];
		// 在主线程收到变化时id已赋值
		context.getContentResolver().registerContentObserver(
				DownloadProvider.DownloadTableMetaData.CONTENT_URI, true,
				new ContentObserver(new Handler()) {
					// Guards against acting twice; it becomes true the first time the download is
					// seen finished or gone.
					private boolean ended;

					@Override
					public void onChange(boolean selfChange) {
						// 注销前已发出的通知仍会到达
						if (ended) {
							return;
						}
						DownloadInfo info = manager.getDownloadingAlarms().get(title);
						// An entry with a different id is an earlier or unrelated download with
						// the same title, and is handled like no entry at all.
						boolean ours = info != null && info.mId == id[0];
						if (ours && !DownloadProvider.DownloadTableMetaData.isStatusSuccess(info.mStatus)) {
							// 还在下载
							return;
						}
						ended = true;
						context.getContentResolver().unregisterContentObserver(this);
						// 失败的下载不在getDownloadingAlarms里
						if (!ours) {
							callBack.updateError();
							return;
						}
						try {
							// The install path is rebuilt from the title and the external
							// destination instead of being read from the download record, so it
							// must match where the manager saved the file.
							Utils.installApk(context, new File(Helper.generateSaveFile(title, APK_MIME_TYPE,
									Helper.DESTINATION_EXTERNAL, 0, 0)));
							callBack.updateFinsh();
						} catch (Helper.GenerateSaveFileError e) {
							callBack.updateError();
						}
					}
				});
		// The observer is registered before enqueueing, so no status change of this download is
		// missed.
		DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(url));
		request.setPackageName(context.getPackageName());
		request.setTitle(title);
		request.setShowRunningNotification(true);
		request.setSourceType(0);
		request.setMimeType(APK_MIME_TYPE);
		request.setDestination(Helper.DESTINATION_EXTERNAL);
		request.setDescription(detail.getVersionName());
		id[0] = manager.enqueue(request);
	}

	public interface CallBack {
		void updateFinsh();

		void updateError();
	}
}
