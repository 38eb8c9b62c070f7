/*
 * Plain mutable record, filled field by field from one downloads row by
 * DownloadManager.getDownloadingAlarms.
 */
package com.lanravio.alliance.clock.download;

/**
 * 下载表中一条记录的快照
 */
public class DownloadInfo {
	public long mId;
	public String mUri;
	public String mTitle;
	public int mStatus;
	public long mCurrentBytes;
	/** 未知时为-1 */
	public long mTotalBytes;
}
