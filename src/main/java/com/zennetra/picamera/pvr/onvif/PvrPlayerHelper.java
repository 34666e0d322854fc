/*
 * Plays back a day of recorded video from an ONVIF device in an IjkVideoView and keeps the
 * recording segments and the play window that bound seeking. Day records are fetched synchronously
 * in pages by a device command through queryDayRecords, queryRecordList and queryRecordPage, and
 * returned as PvrTimeItem lists. start and seekTo only accept a time inside the window
 * limitMinPlayTime..limitMaxPlayTime and inside a segment of timeItems, so setTimeRuler (or
 * another limit setter) must run before playback starts. Player events pass through inner
 * listeners that update the prepared and first-frame flags and timeItemSelector before reaching
 * the outside listeners. Player errors go to errorHelper, which reports them through
 * forwardingCallback to playerCallback.
 */
package com.zennetra.picamera.pvr.onvif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.data.RecordList.RecordItem;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.record.RecordListResponse;
import com.zennetra.picamera.callback.PlaybackController;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.onvif.PlayerErrorHelper;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.pvr.PvrTimeItem;
import com.zennetra.picamera.pvr.PvrTimeItemList;
import com.zennetra.picamera.pvr.PvrTimeItemSelector;
import com.zennetra.picamera.pvr.TimeTarget;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.DatePool;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.TimeTextFormatter;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PvrPlayerHelper implements PlaybackController {
	private static final String LOG_TAG = "IjkPVRPlayerHelper";

	/**
	 * Sentinel for "no time" in the pending times and play limits; start and seekTo refuse to run
	 * while either limit still holds it.
	 */
	public static final long INVALID_TIME = -1;

	/**
	 * Cap used by setLimitMaxPlayTime: the upper limit is never set beyond the current clock plus
	 * two hours.
	 */
	private static final long TWO_HOURS_IN_MS = 2 * 3600L * 1000;
	/**
	 * updateLimitationTimeRange spreads the window at least this far on each side of its midpoint,
	 * so a rebuilt window spans at least 24 hours.
	 */
	private static final long HALF_DAY_IN_MS = 12 * 3600L * 1000;

	private IjkVideoView videoView;
	private OnvifDevice device;
	private String lookBackUrl;

	/**
	 * Only stored and returned here; queryDayRecords takes its own record type argument.
	 */
	private int recordType = 0;

	private boolean firstFrameRendered = false;

	/**
	 * start and restartPlayback set this to the start time, and a seek inside the current segment
	 * resets it to INVALID_TIME.
	 */
	private long pendingSeekTime = INVALID_TIME;

	private boolean streamRecording = false;
	private long recordingOffset = 0;
	private File recordFile = null;

	/**
	 * Set when an update changes the window after the last start. While it is true, isWithinLimit
	 * returns false and a seekTo into another segment restarts through start. start and
	 * restartPlayback clear it.
	 */
	private boolean limitsDirty = false;
	private long limitMinPlayTime = INVALID_TIME;
	private long limitMaxPlayTime = INVALID_TIME;

	/**
	 * Last date text given to setSource and returned by getPath; calendarDayStart is that text
	 * parsed in the device zone and is what getDuration returns.
	 */
	private String calendarTime = "";
	private long calendarDayStart = INVALID_TIME;
	/**
	 * Time to resume from. start, in-segment seekTo, pausePlayback and restartPlayback set it;
	 * setSource clears it when the day changes, and the deprecated limit setters clear it when it
	 * falls outside.
	 */
	private long pendingPlayTime = INVALID_TIME;
	private PvrTimeItemList<PvrTimeItem> timeItemCache = new PvrTimeItemList<>("PVRTimeItem");
	private PvrTimeItemSelector<PvrTimeItem> timeItemSelector = new PvrTimeItemSelector<>();
	/**
	 * Holds what timeItemCache.getItems() returned at construction; start, seekTo,
	 * getRestorePosition and the limit updaters all read segments from it.
	 */
	private final List<PvrTimeItem> timeItems;

	private DatePool datePool = new DatePool(3);
	/**
	 * Parses and formats in the device zone set by initTimeZone; every use locks on the formatter
	 * because SimpleDateFormat is not thread-safe. dayFormat below uses the same pattern but keeps
	 * the phone's default zone, so the two can yield different millis for the same text.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleTimeZone timeZone = null;
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	private PlayerErrorHelper errorHelper = new PlayerErrorHelper(LOG_TAG);

	/**
	 * Last known play position: getCurrentPosition and setCurrentTimeMillSec update it, and
	 * restartPlayback resumes from it.
	 */
	private long currentPosition = 0;
	/**
	 * Holds the time given to the last start or seek; getCurrentPosition never reports less than
	 * this value.
	 */
	private TimeTarget positionTracker = new TimeTarget();

	private Bitmap snapshot = null;

	/**
	 * setPlaybackSpeed returns false without touching this field, so it stays at 1.0.
	 */
	private float playbackSpeed = 1.0f;

	private TimeTextFormatter timeTextFormatter = new TimeTextFormatter();

	private boolean prepared = false;
	private boolean muted;
	/**
	 * Sorts each page ascending by end time, which makes the last record the one with the latest
	 * end for the paging in queryRecordList.
	 */
	private Comparator<RecordList.RecordItem> recordComparator = new Comparator<RecordList.RecordItem>() {
		@Override
		public int compare(RecordList.RecordItem left, RecordList.RecordItem right) {
			return (int) (left.getEndTime() - right.getEndTime());
		}
	};

	private OnPreparedListener preparedListener = null;
	/**
	 * Marks the player prepared and starts the view as soon as the source is ready, so
	 * preparePlayer only has to set the URI. The flag is set before the outside listener runs, so
	 * isPrepared is already true inside its callback.
	 */
	private IMediaPlayer.OnPreparedListener mediaPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mediaPlayer) {
			Logger.debug(LOG_TAG, "onPrepared");
			setPrepared(true);
			videoView.start();
			if (preparedListener != null) {
				preparedListener.onPrepared();
			}
		}
	};

	private OnRenderedFirstFrameListener firstFrameListener = null;
	/**
	 * Invoked from mediaInfoListener on rendering events; the flag is set before forwarding so
	 * isFirstFrameRendered is true within the outside callback.
	 */
	private OnRenderedFirstFrameListener mediaFirstFrameListener = new OnRenderedFirstFrameListener() {
		@Override
		public void onRenderedFirstFrame() {
			Logger.debug(LOG_TAG, "onRenderedFirstFrame");
			setFirstFrameRendered(true);
			if (firstFrameListener != null) {
				firstFrameListener.onRenderedFirstFrame();
			}
		}
	};

	/**
	 * Clears the prepared flag and hands the error to errorHelper, which reports it through
	 * forwardingCallback; returns true, telling the player the error was handled.
	 */
	private IMediaPlayer.OnErrorListener mediaErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer iMediaPlayer, int code, int extra) {
			Logger.error(LOG_TAG, "onError code: " + code + ", extra: " + extra);
			setPrepared(false);
			errorHelper.notifyError(new PlayerException(code, extra, "onError"));
			return true;
		}
	};

	private OnCompletionListener completionListener = null;
	/**
	 * Clears the first-frame flag and marks the selector completed before the outside listener is
	 * told.
	 */
	private OnCompletionListener mediaCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion() {
			Logger.debug(LOG_TAG, "onCompletion");
			resetState();
			setFirstFrameRendered(false);
			timeItemSelector.markCompleted();
			if (completionListener != null) {
				completionListener.onCompletion();
			}
		}
	};

	private OnVideoSizeChangedListener videoSizeListener = null;
	/**
	 * Forwards size changes only when videoSizeListener is non-null.
	 */
	private OnVideoSizeChangedListener mediaVideoSizeListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(int width, int height) {
			if (videoSizeListener != null) {
				videoSizeListener.onVideoSizeChanged(width, height);
			}
		}
	};

	private PlayerCallback playerCallback = null;
	/**
	 * Registered on errorHelper in the constructor. Each error clears the first-frame flag, so the
	 * next rendered frame counts as a new first frame; a timed error passes its recovery position
	 * through unchanged.
	 */
	private PlayerCallback forwardingCallback = new PlayerCallback() {
		@Override
		public void onError(PlayerException error) {
			setFirstFrameRendered(false);
			if (playerCallback != null) {
				playerCallback.onError(error);
			}
		}

		@Override
		public void onTimedError(PlayerException error, long recoveryPosition) {
			setFirstFrameRendered(false);
			if (playerCallback != null) {
				playerCallback.onTimedError(error, recoveryPosition);
			}
		}

		@Override
		public void onRecovered() {
			if (playerCallback != null) {
				playerCallback.onRecovered();
			}
		}
	};

	/**
	 * These events are only logged, except rendering-start and seek-rendering-start, which are
	 * treated as a newly rendered first frame. That way firstFrameListener also fires after each
	 * seek. Always returns false.
	 */
	private IMediaPlayer.OnInfoListener mediaInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
			Logger.debug(LOG_TAG, "onInfo what:" + what + ", extra:" + extra);
			String logText;
			switch (what) {
				case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
					logText = "MEDIA_INFO_VIDEO_RENDERING_START:";
					mediaFirstFrameListener.onRenderedFirstFrame();
					break;
				case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
					logText = "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra;
					break;
				case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
					logText = "MEDIA_INFO_AUDIO_RENDERING_START:";
					break;
				case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
					logText = "MEDIA_INFO_VIDEO_TRACK_LAGGING:";
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					logText = "MEDIA_INFO_BUFFERING_START:";
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					logText = "MEDIA_INFO_BUFFERING_END:";
					break;
				case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
					logText = "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra;
					break;
				case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
					logText = "MEDIA_INFO_BAD_INTERLEAVING:";
					break;
				case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
					logText = "MEDIA_INFO_NOT_SEEKABLE:";
					break;
				case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
					logText = "MEDIA_INFO_METADATA_UPDATE:";
					break;
				case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
					logText = "MEDIA_INFO_SUBTITLE_TIMED_OUT:";
					break;
				case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
					logText = "MEDIA_INFO_UNSUPPORTED_SUBTITLE:";
					break;
				case IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START:
					logText = "MEDIA_INFO_VIDEO_SEEK_RENDERING_START:";
					mediaFirstFrameListener.onRenderedFirstFrame();
					break;
				// Codes not listed return here and skip the Log.d line below; the debug log above
				// still records them.
				default:
					return false;
			}

			Log.d(LOG_TAG, logText);
			return false;
		}
	};

	/**
	 * Deprecated accessors for the play window; start, seekTo and isWithinLimit read the fields
	 * directly.
	 */
	@Deprecated
	private long getLimitMaxPlayTime() {
		return limitMaxPlayTime;
	}

	@Deprecated
	private long getLimitMinPlayTime() {
		return limitMinPlayTime;
	}

	@Deprecated
	private void setLimitMaxPlayTime(long maxPlayTimeInMs) {
		// A later value is clipped to now plus two hours; for example, asking for now plus five
		// hours stores now plus two hours.
		this.limitMaxPlayTime = Math.min(maxPlayTimeInMs, System.currentTimeMillis() + TWO_HOURS_IN_MS);
		// The pending time is compared with the argument as given, not with the clipped value
		// stored above.
		if (getPendingPlayTime() > maxPlayTimeInMs) {
			setPendingPlayTime(INVALID_TIME);
		}
	}

	@Deprecated
	private void setLimitMinPlayTime(long minPlayTimeInMs) {
		this.limitMinPlayTime = minPlayTimeInMs;
		if (getPendingPlayTime() < minPlayTimeInMs) {
			setPendingPlayTime(INVALID_TIME);
		}
	}

	/**
	 * Only a non-empty look-back URL from the device replaces the field, so an empty one keeps the
	 * earlier value, which is null at construction; preparePlayer passes the field to
	 * device.getPlayUrl.
	 */
	private void applyLookBackUrl() {
		if (device != null
				&& !TextUtils.isEmpty(device.getLookBackUrl())) {
			this.lookBackUrl = device.getLookBackUrl();
		}
	}

	/**
	 * Clears the phone-recording state: flag off, no file, zero offset.
	 */
	private void resetPlayback() {
		setStreamRecording(false);
		recordFile = null;
		recordingOffset = 0;
	}

	private void resetState() {
	}

	//init
	public PvrPlayerHelper(Context context, IjkVideoView videoView, final OnvifDevice device) {
		// The device is stored before applyLookBackUrl and initTimeZone, which both read it, and
		// initTimeZone calls getUuid on it, so device must not be null. The error listener is
		// wired last.
		this.timeItems = timeItemCache.getItems();
		this.videoView = videoView;
		this.device = device;
		applyLookBackUrl();
		initTimeZone(device);
		try {
			// Native loading and profiling failures are caught as Throwable and only logged, so
			// construction still completes.
			IjkMediaPlayer.loadLibrariesOnce(null);
			IjkMediaPlayer.native_profileBegin("libijkplayer.so");
			IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
		} catch (Throwable e) {
			Logger.error(LOG_TAG, "loadLibraries error:" + e);
		}
		errorHelper.setListener(forwardingCallback);
	}

	/**
	 * Blocking query for one day: the date text gives the start in the device zone and the end is
	 * 86,400,000 ms later. Unparseable text gives 0, so the window becomes the first day of the
	 * epoch. Status fields are copied from the paged result, and records become PvrTimeItem
	 * objects only when a record list exists.
	 */
	public ApiResponse<List<PvrTimeItem>> queryDayRecords(String dateTimeText, int recordType) {
		ApiResponse<List<PvrTimeItem>> response = new ApiResponse<>();

		long beginTime = parseDateToMillis(dateTimeText);
		long endTime = beginTime + 24 * 3600 * 1000L;
		Logger.debug(LOG_TAG, "dateTimeText: " + dateTimeText + ", beginTime: " + beginTime + ", endTime: " + endTime);

		ApiResponse<RecordList> queryRecordRsp = queryRecordList(beginTime, endTime, recordType);
		response.setSuccess(queryRecordRsp.isSuccess());
		response.setCode(queryRecordRsp.getCode());
		response.setMessage(queryRecordRsp.getMessage());
		response.setLocalizedMsg(queryRecordRsp.getLocalizedMsg());

		boolean isSuccess = queryRecordRsp.getData() != null
				&& queryRecordRsp.getData().getRecords() != null;
		if (isSuccess) {
			RecordList recordList = queryRecordRsp.getData();
			List<RecordItem> dayRecordList = recordList.getRecords();
			List<PvrTimeItem> list = new ArrayList<>();
			for (RecordItem recordItem : dayRecordList) {
				list.add(new PvrTimeItem(recordItem));
			}
			response.setData(list);
		}

		return response;
	}

	/**
	 * Gathers all records in [begin, end) in pages of 10 and returns them with the status of the
	 * last page fetched. Paging stops when a page fails, has no record list, or has fewer than 10
	 * records; an earlier failure therefore ends the loop with the records gathered so far.
	 */
	private ApiResponse<RecordList> queryRecordList(long beginTimeMillSec, long endTimeMillSec, int type) {
		Logger.debug(LOG_TAG, "queryPVRRecordListSync beginTimeMillSec: " + beginTimeMillSec + ", endTimeMillSec: " + endTimeMillSec + ", type: " + type);
		List<RecordItem> recordVideoInfoList = new ArrayList<>();

		ApiResponse<RecordList> queryRecordRsp;
		do {
			queryRecordRsp = queryRecordPage(beginTimeMillSec, endTimeMillSec, type, 10);
			if (queryRecordRsp.isSuccess()
					&& queryRecordRsp.getData() != null
					&& queryRecordRsp.getData().getRecords() != null) {
				List<RecordItem> pageRecords = queryRecordRsp.getData().getRecords();
				Logger.debug(LOG_TAG, "recordVideoInfoList size: " + recordVideoInfoList.size());
				recordVideoInfoList.addAll(pageRecords);
				if (pageRecords.size() > 0) {
					// Record end times are in seconds. The next page starts one second after the
					// later end of the first and last records; for example, ends of 900 s and
					// 1,000 s give a new begin of 1,001,000 ms.
					beginTimeMillSec = Math.max(
							pageRecords.get(pageRecords.size() - 1).getEndTime() * 1000L,
							pageRecords.get(0).getEndTime() * 1000L
					) + 1000L;
				}
			}
		} while (queryRecordRsp.isSuccess()
				&& queryRecordRsp.getData() != null
				&& queryRecordRsp.getData().getRecords() != null
				&& 10 <= queryRecordRsp.getData().getRecords().size());

		// Built from the last page's response, with its data replaced by every record gathered
		// across the pages.
		ApiResponse<RecordList> response = new ApiResponse<>(queryRecordRsp);
		RecordList recordList = new RecordList();
		Logger.debug(LOG_TAG, "##recordVideoInfoList size: " + recordVideoInfoList.size());
		recordList.setRecords(recordVideoInfoList);
		response.setData(recordList);
		return response;
	}

	/**
	 * Sends one list command to the device and parses the reply with Gson. Begin and end are sent
	 * in whole seconds, so sub-second parts are dropped, for example 1,999 ms becomes 1. A JSON
	 * syntax error is logged and leaves the records unset.
	 */
	private ApiResponse<RecordList> queryRecordPage(long beginTimeMillSec, long endTimeMillSec, int type, int querySize) {
		Logger.debug(LOG_TAG, "queryPVRRecordListSync beginTimeMillSec: " + beginTimeMillSec + ", endTimeMillSec: " + endTimeMillSec + ", type: " + type + ", querySize: " + querySize);
		JsonObject reqParam = JsonParser.parseString(CommandBuilder.create("SK_SETTING_GET_LOCAL_VIDEO_LIST")).getAsJsonObject();
		reqParam.addProperty("BeginTime", beginTimeMillSec / 1000);
		reqParam.addProperty("EndTime", endTimeMillSec / 1000);
		reqParam.addProperty("Type", type);
		reqParam.addProperty("QuerySize", querySize);
		String message = reqParam.toString();
		String queryResultData = OnvifUtils.callSkySystemData(device, message);
		PanelResponse rawResp = new PanelResponse();
		rawResp.setRawContent(queryResultData);
		rawResp.setCode(200);

		RecordList recordList = new RecordList();
		Gson gson = new GsonBuilder().serializeNulls().create();
		ApiResponse<RecordList> rsp = new ApiResponse<>();
		boolean success = false;
		try {
			RecordListResponse recordListResp = gson.fromJson(queryResultData, RecordListResponse.class);
			if (recordListResp != null) {
				rsp.setLocalizedMsg(recordListResp.getMsg());
				rsp.setMessage(rawResp.getMessage());

				if (recordListResp.isSuccess()) {
					rsp.setCode(200);
					List<RecordList.RecordItem> resultList = recordListResp.getRecords();
					recordList.setRecords(resultList);
					success = true;
				}
			} else {
				Logger.warn(LOG_TAG, "recordListResp is null");
			}
		} catch (JsonSyntaxException e) {
			Logger.error(LOG_TAG, "JsonSyntaxException, result:" + queryResultData);
			e.printStackTrace();
		}

		// Sorted in place, so the caller sees records ordered by end time.
		if (recordList.getRecords() != null) {
			Collections.sort(recordList.getRecords(), recordComparator);
		} else {
			Logger.warn(LOG_TAG, "recordVideoList is null");
		}

		// Success and code 200 are reported only when the reply was parsed and marked successful,
		// so a failed reply reaches the caller as a failure. Otherwise the record list is null,
		// and that is what stops the paging loop.
		rsp.setSuccess(success);
		rsp.setData(recordList);
		return rsp;
	}

	/**
	 * Empties timeItems in place; the field is final, so it is the same list object that start and
	 * seekTo read.
	 */
	@Deprecated
	public void clearTimeItems() {
		timeItems.clear();
	}

	@Deprecated
	private void replaceTimeItems(List<PvrTimeItem> list) {
		timeItems.clear();
		if (list != null) {
			timeItems.addAll(list);
		}
	}

	/**
	 * Widens each ruler edge to the bounds of the segment containing it (the last matching segment
	 * wins). It returns early when the current window already covers that span. Otherwise it
	 * centres a new window of at least a day on the span. For example, edges at 10:00 and 14:00
	 * with a segment 9:30 to 10:30 give begin 9:30 and mid 11:45, so the window runs from 23:45 of
	 * the previous day to 23:45.
	 */
	private void updateLimitationTimeRange(long leftTime, long rightTime) {
		if (timeItems.isEmpty()) {
			Log.w(LOG_TAG, "updateLimitationTime(long, long) timeItemList is empty.");
			return;
		}

		long beginTime = leftTime;
		long endTime = rightTime;
		for (PvrTimeItem timeItem : timeItems) {
			if (timeItem.contains(leftTime)) {
				beginTime = timeItem.getStartTime();
			}
			if (timeItem.contains(rightTime)) {
				endTime = timeItem.getEndTime();
			}
		}

		if (limitMinPlayTime != INVALID_TIME
				&& limitMinPlayTime <= beginTime
				&& limitMaxPlayTime != INVALID_TIME
				&& limitMaxPlayTime >= endTime) {
			return;
		}

		// Halving each term before adding keeps the sum within long range; when both values are
		// odd the midpoint comes out 1 ms low.
		long midTime = beginTime / 2 + endTime / 2;
		limitMinPlayTime = Math.min(beginTime, midTime - HALF_DAY_IN_MS);
		limitMaxPlayTime = Math.max(endTime, midTime + HALF_DAY_IN_MS);
		limitsDirty = true;
	}

	/**
	 * Sets the window to the calendar day that contains the time, with the day start taken from
	 * PicameraUtils.alignToDayStart in the device zone. It does nothing when timeItems is empty or
	 * the window already equals that day.
	 */
	private void updateLimitationTimeByDay(long timeMillSec) {
		if (timeItems.isEmpty()) {
			Log.w(LOG_TAG, "updateLimitationTime(long) timeItemList is empty.");
			return;
		}

		long beginTime = PicameraUtils.alignToDayStart(timeZone, timeMillSec);
		long endTime = beginTime + 86400000L;
		if (beginTime == limitMinPlayTime
				&& endTime == limitMaxPlayTime) {
			return;
		}

		limitMinPlayTime = beginTime;
		limitMaxPlayTime = endTime;
		limitsDirty = true;
	}

	/**
	 * Only logs. The window is shown in seconds, and the offset is the time minus the window start
	 * rounded down to whole seconds.
	 */
	private void logDataSource(@NonNull String url, long timeMillSec, @NonNull String invokerFramework) {
		int beginTimeInS = (int) (limitMinPlayTime / 1000);
		int endTimeInS = (int) (limitMaxPlayTime / 1000);
		Logger.debug(LOG_TAG, "setDataSource. invoke by " + invokerFramework
				+ " timeMillSec: " + timeMillSec
				+ ", beginTimeInS: " + beginTimeInS
				+ ", endTimeInS: " + endTimeInS
				+ ", seekToPositionInMs: " + (timeMillSec - beginTimeInS * 1000L));
	}

	/**
	 * Installs the listeners each time because stop detaches them. An empty play URL is reported
	 * straight to playerCallback, bypassing errorHelper, and returns false. Playback then begins
	 * from mediaPreparedListener once the player reports prepared.
	 */
	private boolean preparePlayer() {
		videoView.setOnPreparedListener(mediaPreparedListener);
		videoView.setOnErrorListener(mediaErrorListener);
		videoView.setOnInfoListener(mediaInfoListener);

		String finalUrl = device.getPlayUrl(lookBackUrl);
		Logger.debug(LOG_TAG, "finalUrl:" + finalUrl);
		if (TextUtils.isEmpty(finalUrl)) {
			if (playerCallback != null) {
				playerCallback.onError(new PlayerException(-1, "url is empty"));
			}
			return false;
		}

		videoView.setVideoURI(Uri.parse(finalUrl));
		return true;
	}

	public Bitmap takeSnapshot() {
		return null;
	}

	public boolean isContextSupported(Context context) {
		return false;
	}

	/**
	 * Returns -1 when there is no view or no current segment. Otherwise it returns the larger of
	 * the tracker time and the player position and stores it in currentPosition. For example, just
	 * after a seek to T the player may still report T minus 500, and T is returned.
	 */
	public long getCurrentPosition() {
		long currentPositionInMs;
		if (videoView == null) {
			Log.w(LOG_TAG, "getCurrentPosition player: null");
			currentPositionInMs = -1;
		} else if (timeItemSelector.getCurrentItem() == null) {
			Log.w(LOG_TAG, "getCurrentPosition curTimeItem: null");
			currentPositionInMs = -1;
		} else {
			long playerTimeMillSec = videoView.getCurrentPosition2();
			currentPosition = Math.max(
					positionTracker.getTime(),
					playerTimeMillSec
			);
			Logger.debug(LOG_TAG, "player.getCurrentPosition(): " + videoView.getCurrentPosition2()
					+ ", playerTimeMillSec: " + playerTimeMillSec
					+ ", currentPosition: " + currentPosition);
			currentPositionInMs = currentPosition;
		}
		return currentPositionInMs;
	}

	/**
	 * Reads the text in the device zone; a parse failure prints the stack trace and returns 0
	 * instead of throwing.
	 */
	public long parseDateToMillis(String dateTimeText) {
		long result;
		synchronized (dateFormat) {
			try {
				result = dateFormat.parse(dateTimeText).getTime();
			} catch (ParseException e) {
				result = 0;
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Borrows a Date from the pool for the format call and returns it to the pool before
	 * returning, all under the formatter's lock.
	 */
	public String formatDate(long timeMillSec) {
		synchronized (dateFormat) {
			Date date = datePool.obtain();
			date.setTime(timeMillSec);
			String dateTimeText = dateFormat.format(date);
			datePool.release(date);
			return dateTimeText;
		}
	}

	/**
	 * Changes the raw offset of timeZone, the zone object passed to dateFormat and returned by
	 * getTimeZone; dayFormat is not affected. timeZone is set by initTimeZone, which the
	 * constructor runs.
	 */
	public void setTimeZoneOffset(int timeZoneRawOffset) {
		timeZone.setRawOffset(timeZoneRawOffset);
	}

	public int getLiveTimeOffset() {
		return -1;
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	/**
	 * The device zone starts from the phone's current raw offset and has no daylight-saving rules,
	 * since SimpleTimeZone built from an offset and an ID has none. The device UUID becomes the
	 * zone ID.
	 */
	protected void initTimeZone(OnvifDevice device) {
		TimeZone tzdef = TimeZone.getDefault();
		int offset = tzdef.getRawOffset();
		timeZone = new SimpleTimeZone(offset, device.getUuid());
		synchronized (dateFormat) {
			dateFormat.setTimeZone(timeZone);
		}
	}

	/**
	 * Same as parseDateToMillis but in the phone's default zone; a failure returns 0.
	 */
	public long parseDayToMillis(String dayText) {
		long result;
		synchronized (dayFormat) {
			try {
				result = dayFormat.parse(dayText).getTime();
			} catch (ParseException e) {
				result = 0;
				e.printStackTrace();
			}
		}

		return result;
	}

	public String formatDay(long timeMillSec) {
		synchronized (dayFormat) {
			Date date = datePool.obtain();
			date.setTime(timeMillSec);
			String dayText = dayFormat.format(date);
			datePool.release(date);
			return dayText;
		}
	}

	/**
	 * Returns the value just stored, so callers can assign and test in one step.
	 */
	public long setPendingPlayTime(long pendingPlayTime) {
		return this.pendingPlayTime = pendingPlayTime;
	}

	public long getPendingPlayTime() {
		return pendingPlayTime;
	}

	/**
	 * Records the play time shown on screen; restartPlayback resumes from it.
	 */
	public void setCurrentTimeMillSec(long timeMillSec) {
		currentPosition = timeMillSec;
	}

	/**
	 * Sets the play window from the ruler's visible span; start and seekTo fail until some window
	 * has been set.
	 */
	@Override
	public void setTimeRuler(PVRTimeRulerView pvrTimeRuler) {
		updateLimitationTimeRange(pvrTimeRuler.getLeftTime(), pvrTimeRuler.getRightTime());
	}

	/**
	 * Repeated text is ignored. A new day drops any pending play time, which belonged to the
	 * previous day.
	 */
	@Override
	public void setSource(String calendarTime) {
		Logger.debug(LOG_TAG, "calendarTime: " + calendarTime);

		if (TextUtils.equals(this.calendarTime, calendarTime)) {
			return;
		}

		if (INVALID_TIME != getPendingPlayTime()
				&& !TextUtils.equals(this.calendarTime, calendarTime)) {
			setPendingPlayTime(INVALID_TIME);
		}

		this.calendarTime = calendarTime;
		calendarDayStart = parseDateToMillis(calendarTime);
	}

	/**
	 * muted changes only when the view call returns true, so isMuted keeps the last value that
	 * call accepted.
	 */
	public void setMuted(boolean muted) {
		boolean result = videoView.b(muted);
		Logger.debug(LOG_TAG, "set mute:" + muted + ", success:" + result);
		if (result) {
			this.muted = muted;
		}
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public Bitmap getSnapshot() {
		return snapshot;
	}

	@Override
	public PvrTimeItem getCurrentItem() {
		return timeItemSelector.getCurrentItem();
	}

	public void setPendingSeekTime(long pendingSeekTime) {
		this.pendingSeekTime = pendingSeekTime;
	}

	public boolean setPlaybackSpeed(float speed) {
		return false;
	}

	public float getPlaybackSpeed() {
		Logger.debug(LOG_TAG, "current speed:" + playbackSpeed);
		return playbackSpeed;
	}

	public long getStreamRecordingDuration() {
		return 0;
	}

	/**
	 * Formats the duration as hours, minutes and seconds with no wrap at 24 hours; for example,
	 * 3,723,000 ms gives 01:02:03. It returns an empty string when no recording is running or the
	 * duration is -1.
	 */
	public String getStreamRecordingDurationText() {
		String text;
		if (!isStreamRecording()) {
			Log.w(LOG_TAG, "getStreamRecordingDurationTimeText isStreamRecording: false. Please start phone record.");
			text = "";
		} else {
			long recordingDuration = getStreamRecordingDuration();
			if (INVALID_TIME == recordingDuration) {
				Log.w(LOG_TAG, "getStreamRecordingDurationTimeText streamRecordingDuration: -1. Please start phone record.");
				text = "";
			} else {
				long hours = recordingDuration / 3600000;
				long timeRemainder = recordingDuration % 3600000;
				long minutes = timeRemainder / 60000;
				timeRemainder = timeRemainder % 60000;
				long seconds = timeRemainder / 1000;
				text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
			}
		}

		return text;
	}

	/**
	 * Returns false when there is no view.
	 */
	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (videoView != null) {
			isPlaying = videoView.isPlaying();
		}
		Logger.debug(LOG_TAG, "isPlaying:" + isPlaying);
		return isPlaying;
	}

	/**
	 * Ends a phone recording of the playback, if one runs.
	 */
	public void stopRecord() {
		if (isStreamRecording()) {
			setStreamRecording(false);
		}
	}

	public File getLocalRecordFile() {
		return null;
	}

	public File getRecordFile() {
		return recordFile;
	}

	public long getPendingSeekTime() {
		return pendingSeekTime;
	}

	@Override
	public List<PvrTimeItem> getFileList() {
		return timeItems;
	}

	@Override
	public CameraInfo getCameraInfo() {
		return null;
	}

	@Override
	public long getDuration() {
		return calendarDayStart;
	}

	@Override
	public String getPath() {
		return calendarTime;
	}

	public PvrTimeItemList getTimeItemCache() {
		return timeItemCache;
	}

	public int getRecordType() {
		return recordType;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * True only when the view is not playing and errorHelper reports a recovery in progress; a
	 * playing view gives false.
	 */
	public boolean isPlayingOrRestoring() {
		if (isPlaying()) {
			Logger.debug(LOG_TAG, "isPlaying: " + isPlaying());
			return false;
		} else if (errorHelper.isRecovering()) {
			return true;
		} else {
			Logger.debug(LOG_TAG, "playerOnErrorHelper.isOnRestartState(): " + errorHelper.isRecovering());
			return false;
		}
	}

	public boolean isSelectorReady() {
		return timeItemSelector.isReady();
	}

	/**
	 * Needs both a current segment and an active selector.
	 */
	public boolean hasCurrentTimeItem() {
		if (timeItemSelector.getCurrentItem() == null) {
			return false;
		}
		return timeItemSelector.isActive();
	}

	private void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	public boolean isPrepared() {
		return prepared;
	}

	private void setStreamRecording(boolean streamRecording) {
		this.streamRecording = streamRecording;
	}

	private void setFirstFrameRendered(boolean firstFrameRendered) {
		this.firstFrameRendered = firstFrameRendered;
	}

	public boolean isStreamRecording() {
		return streamRecording;
	}

	public boolean isFirstFrameRendered() {
		return firstFrameRendered;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public void setCompletionListener(OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setPlayerStateListener(OnPlayerStateChangedListener playerStateListener) {
	}

	public void setPreparedListener(OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setFirstFrameListener(OnRenderedFirstFrameListener first) {
		this.firstFrameListener = first;
	}

	public void setVideoSizeListener(OnVideoSizeChangedListener sizeChanged) {
	}

	public void setPlayerCallback(PlayerCallback playerErrorCallback) {
		this.playerCallback = playerErrorCallback;
	}

	public boolean isPlayerAvailable() {
		return videoView != null;
	}

	/**
	 * False while the window changed since the last start. Otherwise the bounds are strict, so a
	 * time equal to either limit is rejected. An unset window of -1 to -1 accepts no time.
	 */
	public boolean isWithinLimit(long timeMillSec) {
		boolean isAvailable = false;
		if (limitsDirty) {
			isAvailable = false;
		} else if (timeMillSec > limitMinPlayTime && timeMillSec < limitMaxPlayTime) {
			isAvailable = true;
		}
		return isAvailable;
	}

	/**
	 * Needs a non-null recordFile. The new name is the old path without its extension plus "_",
	 * the time and ".mp4"; for example, clip.mp4 with 5000 becomes clip_5000.mp4. It returns null
	 * if the move fails.
	 */
	private File moveRecordFile(long timeMillSec) {
		String recordName = FilenameUtils.removeExtension(recordFile.getAbsolutePath())
				+ "_" + timeMillSec + ".mp4";
		try {
			File destFile = new File(recordName);
			FileUtils.moveFile(recordFile, destFile);
			return destFile;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks run in order: the time must be non-negative, the window must be set, the time must
	 * lie within it, and some segment must contain it; any failure returns false with no state
	 * changed. On success it records the time as current, pending and tracker start, selects the
	 * segment, and clears the dirty flag.
	 */
	@Override
	public boolean start(long timeMillSec) {
		Logger.debug(LOG_TAG, "timeMillSec: " + timeMillSec + ", timeText: " + timeTextFormatter.format(timeMillSec));

		if (timeMillSec < 0) {
			Log.w(LOG_TAG, "start failed. invalid argument timeMillSec: " + timeMillSec);
			return false;
		}

		if (INVALID_TIME == limitMinPlayTime
				|| INVALID_TIME == limitMaxPlayTime) {
			Log.w(LOG_TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime
					+ ", limitMaxPlayTime: " + limitMaxPlayTime
					+ ", timeMillSec: " + timeMillSec);
			return false;
		}

		if (timeMillSec < limitMinPlayTime) {
			Log.w(LOG_TAG, "start failed. limitMinPlayTime: " + limitMinPlayTime
					+ ", but timeMillSec: " + timeMillSec);
			return false;
		}

		if (timeMillSec > limitMaxPlayTime) {
			Log.w(LOG_TAG, "start failed. limitMaxPlayTime: " + limitMaxPlayTime
					+ ", but timeMillSec: " + timeMillSec);
			return false;
		}

		// An item from findByTime is checked again with contains, so a time falling in a gap
		// between segments fails.
		PvrTimeItem targetTimeItem = PvrTimeItem.findByTime(timeItems,
				timeMillSec);
		if (targetTimeItem == null) {
			Log.w(LOG_TAG, "start failed. Invalid position: " + timeMillSec
					+ ", not contain in itemItemList");
			return false;
		} else if (!targetTimeItem.contains(timeMillSec)) {
			Log.w(LOG_TAG, "start failed. Invalid position: " + timeMillSec
					+ " which is not contain in [" + targetTimeItem.getStartTime()
					+ ", " + targetTimeItem.getEndTime() + "]");
			return false;
		}

		// A playing view is halted and the selector marked stopped before the new position is set
		// up.
		if (videoView.isPlaying()) {
			videoView.g();
			timeItemSelector.markStopped();
			setFirstFrameRendered(false);
		}

		currentPosition = timeMillSec;
		setPendingPlayTime(timeMillSec);

		logDataSource(device.getUuid(), timeMillSec, "start()");

		if (!videoView.isPlaying()) {
			if (!preparePlayer()) {
				return false;
			}
		}
		videoView.a(timeMillSec);

		timeItemSelector.setCurrentItem(targetTimeItem);
		timeItemSelector.markStarted();
		positionTracker.setStartTime(timeMillSec);
		setPendingSeekTime(timeMillSec);

		setFirstFrameRendered(false);
		// Clearing this lets isWithinLimit accept times again and lets later seeks move without a
		// full restart.
		limitsDirty = false;
		return true;
	}

	/**
	 * Returns false only for an invalid or out-of-window time, or a time that falls in no segment.
	 * A stopped view, or a playing view with no current segment, falls through to start. A time
	 * inside the current segment seeks in place.
	 */
	@Override
	public boolean seekTo(long timeMillSec) {
		Logger.debug(LOG_TAG, "position: " + timeMillSec + ", position timeText: " + timeTextFormatter.format(timeMillSec));

		if (timeMillSec < 0) {
			Log.w(LOG_TAG, "seekTo failed. invalid argument position: " + timeMillSec);
		} else if (INVALID_TIME == limitMinPlayTime
				|| INVALID_TIME == limitMaxPlayTime) {
			Log.w(LOG_TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime
					+ ", limitMaxPlayTime: " + limitMaxPlayTime
					+ ", position: " + timeMillSec);
		} else if (timeMillSec > limitMaxPlayTime) {
			Log.w(LOG_TAG, "seekTo failed. limitMaxPlayTime: " + limitMaxPlayTime
					+ ", but position: " + timeMillSec);
		} else if (timeMillSec < limitMinPlayTime) {
			Log.w(LOG_TAG, "seekTo failed. limitMinPlayTime: " + limitMinPlayTime
					+ ", but position: " + timeMillSec);
		} else {
			// Only logs here; the call continues to the start at the end of this branch.
			if (!videoView.isPlaying()) {
				Logger.info(LOG_TAG, "seekTo current playerState is Playing " + videoView.isPlaying()
						+ ", we have to start player as invoke start(long)");
			} else {
				PvrTimeItem curPVRTimeItem = timeItemSelector.getCurrentItem();
				if (curPVRTimeItem == null) {
					Log.w(LOG_TAG, "seekTo failed. position: " + timeMillSec
							+ " which curTimeItem is null. try using start(timeMillSec)");
				} else if (!curPVRTimeItem.contains(timeMillSec)) {
					// The time lies outside the current segment, so the segment that contains it
					// becomes current.
					PvrTimeItem newPVRTimeItem = PvrTimeItem.findByTime(timeItems, timeMillSec);

					if (newPVRTimeItem == null) {
						Log.w(LOG_TAG, "seekTo failed. Invalid position: " + timeMillSec
								+ " which is not contain in item["
								+ curPVRTimeItem.getStartTime() + ", " + curPVRTimeItem.getEndTime() + "]");
						return false;
					}

					Log.w(LOG_TAG, "seekTo Invalid position: " + timeMillSec
							+ " which is not contain in item["
							+ curPVRTimeItem.getStartTime() + ", " + curPVRTimeItem.getEndTime() + "]"
							+ ", new pvrTimeItem[" + newPVRTimeItem.getStartTime() + ", " + newPVRTimeItem.getEndTime() + "]"
							+ ",  seekTo new Position and set currTimeItem to newPVRTimeItem");
					timeItemSelector.setCurrentItem(newPVRTimeItem);
					// A changed window needs a full start; otherwise the view seeks in place and
					// the tracker records the seek time.
					if (limitsDirty) {
						start(timeMillSec);
					} else {
						currentPosition = timeMillSec;
						positionTracker.setSeekTime(timeMillSec);
						videoView.a(timeMillSec);
					}
					return true;
				} else {
					// Seek within the current segment: the time becomes the resume point, and any
					// pending seek from start is cleared.
					setPendingPlayTime(timeMillSec);

					Logger.debug(LOG_TAG, "seekTo, limitMinPlayTime: " + limitMinPlayTime
							+ ", limitMaxPlayTime: " + limitMaxPlayTime
							+ " offset: " + (timeMillSec - limitMinPlayTime));

					currentPosition = timeMillSec;
					positionTracker.setSeekTime(timeMillSec);
					videoView.a(timeMillSec);

					setPendingSeekTime(INVALID_TIME);
					return true;
				}
			}

			// Reached when the view is stopped or has no current segment.
			return start(timeMillSec);
		}
		return false;
	}

	/**
	 * Only checks the time against the window and does not move playback.
	 */
	@Override
	public boolean skipTo(long timeMillSec) {
		return isWithinLimit(timeMillSec);
	}

	/**
	 * Detaches every listener; a later start reattaches the prepared, error and info listeners
	 * through preparePlayer.
	 */
	@Override
	public void stop() {
		Logger.debug(LOG_TAG, "stop()");
		videoView.g();
		videoView.setOnPreparedListener(null);
		videoView.setOnErrorListener(null);
		videoView.setOnInfoListener(null);
		videoView.setOnCompletionListener(null);
		setFirstFrameRendered(false);
	}

	/**
	 * Keeps the current position as the resume time unless it is -1, so getRestorePosition can
	 * return it later.
	 */
	public void pausePlayback() {
		long playPosition = getCurrentPosition();
		Logger.debug(LOG_TAG, "pause:" + playPosition);
		if (playPosition != INVALID_TIME) {
			setPendingPlayTime(playPosition);
		}
		videoView.pause();
		timeItemSelector.markPaused();
	}

	@Deprecated
	public void releaseLegacy() {
	}

	/**
	 * Ends the native profiling that the constructor began.
	 */
	public void releasePlayer() {
		videoView.a(true);
		IjkMediaPlayer.native_profileEnd();
	}

	/**
	 * Chooses a resume time in order: a positive pending time; else the current segment's start
	 * clamped into the window; else the first segment's start, not below the lower limit; else -1.
	 * For example, with no pending time, a segment starting at 8h and a window 0h to 24h give 8h.
	 */
	public long getRestorePosition() {
		long restorePlayPosition;
		// Both 0 and -1 count as having no pending time.
		if (pendingPlayTime > 0) {
			restorePlayPosition = pendingPlayTime;
		} else {
			PvrTimeItem currentTimeItem = timeItemSelector.getCurrentItem();
			if (currentTimeItem != null) {
				restorePlayPosition = Math.max(limitMinPlayTime, Math.min(limitMaxPlayTime, currentTimeItem.getStartTime()));
			} else if (timeItems.size() > 0) {
				restorePlayPosition = Math.max(limitMinPlayTime, timeItems.get(0).getStartTime());
			} else {
				restorePlayPosition = INVALID_TIME;
			}
		}

		return restorePlayPosition;
	}

	/**
	 * Resumes from currentPosition without checking the window or the segments, and without
	 * calling preparePlayer, so the view must already hold a source. It leaves the same state as a
	 * successful start.
	 */
	public void restartPlayback() {
		videoView.g();
		long lastPosition = currentPosition;
		setPendingPlayTime(lastPosition);

		logDataSource(device.getUuid(), lastPosition, "restart()");

		videoView.a(lastPosition);
		videoView.start();

		timeItemSelector.markStarted();
		positionTracker.setStartTime(lastPosition);
		setPendingSeekTime(lastPosition);

		setFirstFrameRendered(false);
		limitsDirty = false;
	}

	/**
	 * A stopped view restarts through start at the restore position, which must be positive. A
	 * playing view with a current segment is started again and the selector is marked resumed.
	 */
	public void restorePlayback() {
		Logger.debug(LOG_TAG, "restore()");
		Logger.info(LOG_TAG, "restore player start. isPlaying: " + isPlaying());
		if (!isPlaying()) {
			long restorePlayPosition = getRestorePosition();
			if (restorePlayPosition > 0) {
				start(restorePlayPosition);
			} else {
				Logger.warn(LOG_TAG, "restore failed. invalid restorePlayPosition: " + restorePlayPosition);
			}
		} else {
			PvrTimeItem curPVRTimeItem = timeItemSelector.getCurrentItem();
			if (curPVRTimeItem != null) {
				videoView.start();
				timeItemSelector.markResumed();
			} else {
				Logger.warn(LOG_TAG, "restore failed. curTimeItem: null");
			}
		}
	}
}
