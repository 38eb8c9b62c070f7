/*
 * ImageView that loads a bitmap from an HTTP address. setImageUri records the address and shows a
 * memory-cache hit at once. Otherwise it downloads and decodes on a shared two-thread pool, caches
 * the original bitmap and posts the result to the main thread. show then discards results for
 * addresses that are no longer current, applies the optional post-processor and notifies the
 * listener.
 */
package com.lanravio.alliance.clock.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 从网络地址加载图片的ImageView: 后台线程下载并解码, 有后处理器时先处理, 然后在主线程显示并通知 ImageLoadedListener
 */
public class RemoteImageView extends ImageView {
	private static final String TAG = "RemoteImageView";
	/**
	 * Daemon threads, so the pool never keeps the process alive; the pool is shared by every
	 * instance, so at most two downloads run at once.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "remote-image");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** 已下载的原图, 按地址缓存 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(32);

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUri;
	private ImageProcessor mPostProcessor;
	private ImageLoadedListener mImageLoadedListener;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPostProcessor(ImageProcessor processor) {
		mPostProcessor = processor;
	}

	public void setImageLoadedListener(ImageLoadedListener listener) {
		mImageLoadedListener = listener;
	}

	/**
	 * 加载并显示该地址的图片; 与当前地址相同时不重复加载, 空地址清空图片
	 */
	public void setImageUri(final String uri) {
		if (TextUtils.equals(uri, mUri)) {
			return;
		}
		mUri = uri;
		// Clearing first keeps the previous image from staying visible while the new one loads.
		setImageDrawable(null);
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		Bitmap cached = sCache.get(uri);
		if (cached != null) {
			show(uri, cached);
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				// Failed loads are not cached and leave the view empty; setting the same address
				// again does nothing because mUri already matches.
				if (bitmap == null) {
					return;
				}
				sCache.put(uri, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						show(uri, bitmap);
					}
				});
			}
		});
	}

	private void show(String uri, Bitmap bitmap) {
		// 加载期间地址已换成别的, 丢弃旧结果
		if (!uri.equals(mUri)) {
			return;
		}
		// The processor runs on every display, including cache hits, because the cache holds
		// unprocessed bitmaps.
		Bitmap bm = mPostProcessor != null ? mPostProcessor.process(bitmap) : bitmap;
		setImageBitmap(bm);
		if (mImageLoadedListener != null) {
			mImageLoadedListener.onImageLoaded(bm);
		}
	}

	private static Bitmap load(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "load " + uri + ": HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, which the caller treats as
				// a failed load.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "load " + uri + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片显示前的处理(如裁成圆形)
	 */
	public interface ImageProcessor {
		Bitmap process(Bitmap source);
	}

	public interface ImageLoadedListener {
		void onImageLoaded(Bitmap bm);
	}
}
