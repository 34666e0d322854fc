/*
 * Polls an HTTP endpoint from a background daemon thread for a reply whose data object holds an
 * access_token, and rebroadcasts that reply to this app's own package. Each start stamps the
 * static time field with the current time and gives the new thread the same stamp. A thread polls
 * only while its stamp still equals the static one, so a newer start ends the loops of older
 * threads. A thread sends at most 151 requests, two seconds apart.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class NotificationHttp {

	
	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationHttp.class);

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static NotificationHttp httpCilent = null;
	
	/**
	 * Shared by all polling threads; each start overwrites it, so older threads still running use
	 * the newest context.
	 */
	private Context mContext;
	
	/**
	 * Stamp of the most recent start, compared by every polling thread against its own copy.
	 */
	public static long time;

	public static NotificationHttp getInstance() {
		if (httpCilent == null)
			httpCilent = new NotificationHttp();
		return httpCilent;
	}
	
	 
    public synchronized void startGetMessageProcess(Context context, String accessToken, long sleepTime) {
    	mContext = context;
    	GetLineOffMessageThread run=new GetLineOffMessageThread(accessToken,sleepTime);
    	Thread thread=new Thread(run);
    	time=System.currentTimeMillis();
    	run.setTime(time);
    	thread.setDaemon(true);
    	thread.setName("getMessageThread");
    	thread.start();
    	
    }

	private class GetLineOffMessageThread implements Runnable {
		private String userName;
		private long sleepTime;
		/**
		 * This thread's own stamp, set before the thread starts; it hides the static field of the
		 * same name.
		 */
		private long time;
		protected void setTime(long time){
			this.time=time;
		}
		
		GetLineOffMessageThread(String accessToken,long sleepTime) {
			this.userName = accessToken;
			this.sleepTime=sleepTime;
		}

		@Override
		public void run() {
			try {
				
					// With a positive sleepTime the thread waits that long and then disconnects
					// the XMPP manager if one exists; otherwise it waits two seconds.
					if(sleepTime>0) {
                        Thread.sleep(sleepTime);
                        if (Constants.xmppManager != null) {
                            Constants.xmppManager.disconnect();
                        }
                    }else{
                        Thread.sleep(2000);
                    }

					if(mContext!=null) {
						Log.i(LOGTAG, "time1:" + time + ",time2:" + NotificationHttp.time);
						// i runs from 0 to 150 inclusive, giving 151 requests and about 302
						// seconds of sleeping; a broadcast does not end the loop, only a newer
						// start or the count does.
						for (int i = 0; time == NotificationHttp.time && i <= 150; i++) {
							Log.i(LOGTAG, "start get message,url:" + Constants.httpHost + ",requestCode:" + userName);
							try {
							String responseString = HttpUtil.get(Constants.httpHost + "?requestCode=" + userName);
							// the response may carry an access token, so only its length is logged
							int responseLength = responseString == null ? 0 : responseString.length();
							Log.i(LOGTAG, "result length:" + responseLength);
							LogUtil.writeLog(LOGTAG, "result length:" + responseLength);
							// Null or empty replies are skipped; a reply with no "data" object
							// makes getJSONObject throw, which the inner catch logs before the
							// next attempt.
							if (responseString != null && !"".equals(responseString)) {
								JSONObject jsonObj = new JSONObject(responseString);
								JSONObject jObject = jsonObj.getJSONObject("data");
								if (jObject.has("access_token")) {
									// setPackage limits delivery to this app, and the extra
									// "content" carries the whole reply text.
									Intent intent = new Intent("com.skyworth.qmz.push.action.RECEIVED_MESSAGE");
									intent.putExtra("content",responseString);
									intent.setPackage(mContext.getPackageName());
									mContext.sendBroadcast(intent);
								}
							}
							} catch (Exception e) {
								// Catching here keeps polling after one failed request.
								Log.e(LOGTAG, "get message fail,exception:" + e.getMessage());
							}

							// An interrupt during this sleep or the first one leaves the inner
							// try, reaches the outer catch and ends the thread.
							Thread.sleep(2*1000);
						}
					}else{
						Log.e(LOGTAG,"mContext is null,need to reboot!");
					}

			} catch (RuntimeException e) {
				// Catches runtime errors raised outside the per-request try, such as from the XMPP
				// disconnect.
				Log.e(LOGTAG, "get msg fail,send disline! exception:" + e.getMessage());
			} catch (Exception e) {
				Log.e(LOGTAG, "exception:" + e.getMessage());
			} finally {
				Log.d(LOGTAG, "http get message end!");
			}
		}

	}

}
