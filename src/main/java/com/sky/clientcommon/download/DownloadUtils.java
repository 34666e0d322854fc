/*
 * Static download helpers that derive a local file name from a plain-http URL and check a
 * downloaded file against an expected size and MD5 digest. On bad input both log a warning and
 * return an empty string or false instead of throwing.
 */
package com.sky.clientcommon.download;

import android.util.Log;

import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.Md5Utils;

import java.io.File;

public class DownloadUtils
{
	private static final String TAG = "DownloadUtils";
	
	public static String getFileName(String httpUrl)
	{
		String fileName = "";
		if(CommonUtils.isEmpty(httpUrl))
		{
			Log.w(TAG, "getFileName httpUrl invalid. httpUrl: " + httpUrl);
			return fileName;
		}

		httpUrl = httpUrl.trim();
		if(!httpUrl.startsWith("http://"))
		{
			Log.w(TAG, "getFileName httpUrl invalid. httpUrl: " + httpUrl);
			return fileName;
		}

		// drop the query part of the url
		int queryIndex = httpUrl.indexOf('?');
		if (0 == queryIndex)
		{
			Log.w(TAG, "getFileName httpUrl invalid. httpUrl: " + httpUrl);
			return fileName;
		}
		if (queryIndex > 0)
		{
			httpUrl = httpUrl.substring(0, queryIndex);
		}

		int index = httpUrl.lastIndexOf('/');
		if (-1 == index)
		{
			Log.w(TAG, "getFileName httpUrl invalid. httpUrl: " + httpUrl);
			return fileName;
		}
		// the last slash must come after "http://" and must not end the url
		if (index < 7 || index == httpUrl.length() - 1)
		{
			Log.w(TAG, "getFileName httpUrl invalid. httpUrl: " + httpUrl);
			return fileName;
		}
		fileName = httpUrl.substring(index+1);
		return fileName;
	}
	
	/**
	 * Returns true only when the path names an existing non-empty regular file, its length matches
	 * fileSize when one is given, and its digest equals md5.
	 */
	public static boolean checkMd5sum(String filePath, String md5, long fileSize)
	{
		File file = new File(filePath);
		if(!file.exists() || file.isDirectory() || 0 == file.length())
		{
			Log.w(TAG, "checkMd5sum failed. filePath: " 
			+ filePath + ", exists: " + file.exists() 
			+ ", directory: " + file.isDirectory() + ", file length: " + file.length());
			return false;
		}
		
		// A negative fileSize skips the length check, so a caller that does not know the size can
		// pass -1.
		if(fileSize >= 0 && file.length() != fileSize)
		{
			Log.w(TAG, "checkMd5sum failed. size not satisfy. filePath: " 
					+ filePath + ", file length: " + file.length()
					 + ", totalSize: " + fileSize);
			return false;
		}
		
		// An empty expected digest is treated as a failure, not as a reason to skip the
		// comparison.
		if(CommonUtils.isEmpty(md5))
		{
			Log.w(TAG,"checkMd5sum failed because md5 is invalid. filePath: " + filePath);
			return false;
		}

		String fileMd5 = Md5Utils.getFileMd5(file);
		if(CommonUtils.isEmpty(fileMd5))
		{
			Log.w(TAG,"checkMd5sum failed because fileMd5 is invalid. filePath: " + filePath);
			return false;
		}
		
		// Ignoring case lets upper-case and lower-case hex digests match.
		return fileMd5.equalsIgnoreCase(md5);
	}
}
