/*
 * Static helpers used across the app. They pick a disk cache directory, using external storage
 * when it is mounted and writable and the app's internal cache otherwise, and check free external
 * space against a 15 MB floor. They also turn an HttpError into a user-facing message from string
 * resources, hash concatenated strings with MD5, and hand a downloaded package file to the system
 * installer. Several helpers get the application object from FansClocksApplaction.getInstance(),
 * so they expect it to exist before they are called.
 */
package com.lanravio.alliance.clock.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.android.volley.HttpError;
import com.lanravio.alliance.clock.main.FansClocksApplaction;
import com.lanravio.alliance.clock.main.R;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.lanravio.http.frame.toolbox.HttpTaskExecutor;

/**
 * 通用工具类
 */
public class Utils {
	
	/**
	 * Free space at or below this many bytes (15 × 1024 × 1024 = 15,728,640) makes
	 * checkSdCardAvailable return false, because the comparison there includes equality.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 15*1024*1024;

	/**
	 * 获取磁盘的缓存路径。如果有的sd卡,路径/storage/sdcard0/Android/data/<application package>/cache
	 * 如果没有，则用/data/data/<application package>/cache来作为缓存路径
	 * @return
	 */
	public static File getDiskCachePath(String uniqueName) {
		String cachePath = null;
		// Uses the same mounted-and-writable test as getExternalStoragePath and
		// checkSdCardAvailable. The returned File is only a path: the uniqueName child is not
		// created here.
		if(isExternalStorageMounted()) {
			cachePath = getExternalCacheDir().getPath();
		}else {
			cachePath = FansClocksApplaction.getInstance().getCacheDir().getPath();
		}
		
		return new File(cachePath + File.separator + uniqueName);
	}
	
	public static boolean isExternalStorageMounted() {
		// Both conditions must hold. A read-only mount reports a state other than MEDIA_MOUNTED,
		// and canWrite guards against a mounted but unwritable root, so either failure sends
		// callers to internal storage.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite();
	}
	
	@SuppressLint("NewApi")
	public static File getExternalCacheDir() {

		File dir = null;

		Context context = FansClocksApplaction.getInstance();
		// The platform's per-app external cache directory is used on Froyo and later when it is
		// not null. Otherwise the same path is built by hand under the external storage root and
		// created with mkdirs if it is missing.
		if (VersionUtils.isFroyo() && context!=null && context.getExternalCacheDir()!= null ) {
			dir = context.getExternalCacheDir();
		}else {
			// before 2.2
			String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache/";
			dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDirPath);
			if(!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}
	
	/**
	 * 获得sdcard路径
	 * @return
	 */
	public static String getExternalStoragePath() {
		String sdcardPath = null;
		String externalStorageState = Environment.getExternalStorageState();
		// Returns null, not an empty string, when storage is not mounted and writable, so callers
		// must check for null.
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState) 
				&& Environment.getExternalStorageDirectory().canWrite()){

			sdcardPath = Environment.getExternalStorageDirectory().getPath();

		}
		
		return sdcardPath;
	}
	/**
	 * 检测是否存在sd卡并且容量是否足够
	 * @return
	 */
	public static boolean checkSdCardAvailable() {
		String state = Environment.getExternalStorageState();
		File sdcardDir = Environment.getExternalStorageDirectory();
		if (Environment.MEDIA_MOUNTED.equals(state) 
				&& sdcardDir.canWrite()) {
			
			// With exactly 15,728,640 bytes free this returns false; one more byte returns true.
			if (getAvailableStore(sdcardDir.toString()) <= LOW_STORAGE_THRESHOLD) {
				return false;
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * 计算SD卡的剩余空间
	 * 
	 * @param 路径
	 * @ return SD卡的剩余空间大小（字节）
	 */
	private static long getAvailableStore(String filePath) {

		// 取得sdcard文件路径
		StatFs statFs = new StatFs(filePath);

		// 获取block的SIZE
		long blocSize = statFs.getBlockSize();

		// 获取BLOCK数量
		long totalBlocks = statFs.getBlockCount();

		// 可用的Block的数量
		long availaBlock = statFs.getAvailableBlocks();

		// 剩余空间大小
		// Available blocks times block size gives bytes. For example, 4096-byte blocks with 5000
		// free gives 20,480,000 bytes, which is above the 15 MB floor.
		return availaBlock * blocSize;
	}
	
	/**
	 * 获取http默认的任务执行器
	 * @return 获取http默认的任务执行器
	 */
	public static HttpTaskExecutor getDefaultExecutor() {
		return HttpTaskExecutor.getInstance();
	}
	
	/**
	 * 获取String的长度，解决中文length不准的问题
	 * @return
	 */
	public static int lengthOfCharacter(String str) {
		int length = 0;
		try {
			// GBK encodes a Chinese character as two bytes and an ASCII character as one, so "ab中"
			// measures 4 instead of 3. A null string measures 0.
			length = str==null ? 0 : str.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// If the runtime cannot encode GBK, the UTF-16 char count is used, so a Chinese
			// character then counts as one.
			length = str.length();
		}
		
		return length;
	}
	
    public static String parseReason(HttpError error) {
    	Context context = FansClocksApplaction.getInstance();
        String errorMsg = "";
        // Connectivity is tested first. If the device has no network, or the code is a network,
        // no-connection or timeout error, the network-unavailable string is returned whatever the
        // cause message says.
        if (!NetworkUtil.isNetworkAvailable(context) || error.getErrorCode() == HttpError.NETWORK_ERROR
                || error.getErrorCode() == HttpError.NO_CONNECTION || error.getErrorCode() == HttpError.TIMEOUT) {
            errorMsg = context.getResources().getString(R.string.network_unavailable);
        } else {
            // HTTP status codes and errors with an empty cause message both get the generic
            // request-failed string. Only other errors show their cause message as is.
            if (HttpError.isHttpStateCode(error.getErrorCode()) || TextUtils.isEmpty(error.getCauseMessage())) {

                errorMsg = context.getResources().getString(R.string.request_failed);
            } else {

                errorMsg = error.getCauseMessage();
            }
        }
        return errorMsg;
    }
    
    public static String md5(String... source) {
    	MD5 md5 = new MD5();
    	StringBuilder builder = new StringBuilder();
    	
    	// Arguments are joined with no separator, so md5("ab", "c") and md5("a", "bc") hash the
    	// same input, "abc".
    	for (String string : source) {
    		builder.append(string);
        }
    	return md5.getMD5ofStr(builder.toString());
    }
    
    public static void installApk(Context mContext, File output) {
    	// 交给系统安装器打开下载好的安装包
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(output), "application/vnd.android.package-archive");
    	// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
    	// context, such as the application, which callers may pass here.
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.startActivity(intent);
    }
	
}
