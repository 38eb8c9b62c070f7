/*
 * Wraps one MediaPlayer per play() call for a fixed file path. Each play releases the previous
 * player, prepares synchronously and starts; on completion the player releases itself before
 * calling the end listener.
 */
package com.lanravio.alliance.clock.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * 用MediaPlayer播放一个声音文件; 播放结束时通知 OnPlayEndListener, 用完需 release()
 */
public class SoundPlayer {
	private static final String TAG = "SoundPlayer";

	private final String mPath;
	private MediaPlayer mPlayer;
	private OnPlayEndListener mOnPlayEndListener;

	public SoundPlayer(String path) {
		mPath = path;
	}

	public void setOnPlayEndListener(OnPlayEndListener listener) {
		mOnPlayEndListener = listener;
	}

	/**
	 * 从头播放; 文件无法播放时什么也不做
	 */
	public void play() {
		// Releasing first means a second play() restarts from the beginning instead of overlapping
		// the first.
		release();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(mPath);
			player.prepare();
		} catch (IOException e) {
			Log.w(TAG, "cannot play " + mPath, e);
			player.release();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				if (mOnPlayEndListener != null) {
					mOnPlayEndListener.onPlayEnd();
				}
			}
		});
		player.start();
		// Assigned only after start, so a failed prepare leaves mPlayer null.
		mPlayer = player;
	}

	/**
	 * 停止并释放播放器
	 */
	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public interface OnPlayEndListener {
		void onPlayEnd();
	}
}
