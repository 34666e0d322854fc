/*
 * Drives the home screen's message tab: a paged list of device alarm messages that the user can
 * filter by device and by a single day, open for playback, select in bulk, delete or mark read.
 * initView wires the title bar, the list, the bottom statistics bar and two side popups. The
 * device filter popup supplies device IDs and the calendar popup supplies selectedCalendar, and
 * performFilter combines them to reset the adapter's MessageDataSource with or without a one-day
 * range. The data source reports back through dataSourceCallback, which drives the refresh layout,
 * loading view, empty hint and the activity's badge count. Calendar dots come from per-month
 * scheme requests cached in schemeMap and loadedMonths, and a local broadcast receiver marks a
 * message read when another screen reports it.
 */
package com.zennetra.picamera.home.tabmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zennetra.calendarview.Calendar;
import com.zennetra.calendarview.CalendarUtil;
import com.zennetra.calendarview.CalendarView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.AlarmType;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.callback.ItemInsertListener;
import com.zennetra.picamera.callback.SelectionListener;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.home.DeviceFilterAdapter;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.HomeBaseFragment;
import com.zennetra.picamera.home.TreeNode;
import com.zennetra.picamera.home.tabcamera.MessageUnreadCounter;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotrequest.message.DeleteByIotIdRequest;
import com.zennetra.picamera.iotrequest.message.MarkAllReadRequest;
import com.zennetra.picamera.iotrequest.message.MessageSchemeRequest;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * 主页--消息
 */
public class HomeMessageFragment extends HomeBaseFragment
        implements View.OnClickListener, OnRefreshListener {
  /**
   * Passed together with DEFAULT_PAGE_SIZE as the last two arguments of every reset and
   * resetWithRange call in performFilter.
   */
  public static final int MAX_PAGE_SIZE = 20;
  public static final int DEFAULT_PAGE_SIZE = 10;
  private static final String TAG = HomeMessageFragment.class.getSimpleName();
  /**
   * Timeout for the calendar scheme request; markAllRead uses the same 5000 ms as a literal.
   */
  private static final int TIMEOUT_MS = 5000;

  private TitleView titleView;
  private View statusBarView;
  private ConstraintLayout statisticsBar;
  private View headerCameraView;

  private CalendarView calendarView;

  private TextView checkAllView;
  private TextView deleteView;
  private PopupWindow filterPopup;
  private PopupWindow calendarPopup;

  private RecyclerView messageListView = null;
  private RecyclerView deviceFilterRecycler = null;
  private MessageAdapter messageAdapter;

  private View noMessageHintView;
  private DeviceFilterAdapter deviceFilterAdapter = null;

  // 监听消息已读情况变化的功能
  private ReadChangeReceiver messageReceiver;

  private LoadingView loadingView;
  private SmartRefreshLayout refreshLayout;

  /**
   * A null camera passes null to setSelectedItems, as resetFilterCondition does; a camera passes a
   * one-element list holding its IoT ID. performFilter then reloads with whatever day is in
   * selectedCalendar and dismisses both popups, so this needs initView to have created the
   * adapter, popups and calendar view.
   */
  public void filterByCamera(CameraInfo camera) {
    Logger.i(TAG, "filterCameraInfo: " + camera);
    List<String> iotIdList = null;
    if (camera != null) {
      iotIdList = new ArrayList<>();
      iotIdList.add(camera.getDeviceIotId());
    }
    deviceFilterAdapter.setSelectedItems(iotIdList);
    performFilter();
  }

  private TextView yearView;

  /**
   * Compared with the calendar view's selection when the calendar popup closes with no day
   * confirmed; a match leaves selectedCalendar null instead of adopting that day.
   */
  private final Calendar todayCalendar = new Calendar();

  /**
   * The day filter used by performFilter; null means no day limit. Set by clicks in the calendar,
   * by the confirm buttons and by the calendar popup's dismiss listener, and cleared by the reset
   * paths.
   */
  private Calendar selectedCalendar;
  /**
   * Marked days from every month loaded so far, keyed by Calendar.toString(); the whole map is
   * handed to the calendar view each time, so months accumulate rather than replace each other.
   */
  private Map<String, Calendar> schemeMap = new ArrayMap<>();
  /**
   * Month string in the "%d-%02d" form to true, set only once a response for that month produced
   * at least one day with a nonzero count.
   */
  private Map<String, Boolean> loadedMonths = new ArrayMap<> ();

  /**
   * Holds the subscription for the cloud subscription lookup in playMessage; onPause clears it,
   * which cancels delivery of any lookup still in flight.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Called by the adapter whenever a single row is selected or deselected, so the delete button
   * and the check-all state follow the selection.
   */
  private SelectionListener selectionListener = new SelectionListener() {
    @Override
    public void onItemSelected(int position, boolean selected) {
      updateSelectAllState(selected);
    }
  };

  /**
   * The message is marked read before the type check, so it is marked even when playback is then
   * refused for lack of privilege. Phone call alarms skip the privilege check and open the call
   * screen; every other type goes through hasPlaybackPrivilege and then playMessage.
   */
  private ItemInsertListener itemClickListener = new ItemInsertListener() {
    @Override
    public void onItemInserted(ViewGroup parent, View itemView, int position) {
      AnalyticsEvents.trackHomeMessageItem(getContext());
      AlarmMessage alarmMessage = messageAdapter.getDataSource().getItem2(position);
      messageAdapter.getDataSource().markRead(alarmMessage);
      if (AlarmType.fromRecord(alarmMessage).getCode() == AlarmType.PHONECALL.getCode()) {
        PhoneCallActivity.launch(getContext(), alarmMessage.getIotId(), true, true);
      } else {
        if (!hasPlaybackPrivilege(alarmMessage.getIotId())) {
          ToastUtils.show(getString(R.string.sdcard_video_tip));
          return;
        }
        playMessage(alarmMessage);
      }
    }
  };

  /**
   * Delete is enabled exactly when the data source reports any selection. Any deselect clears the
   * check-all box at once, while a select sets it only if that select completed a full selection;
   * otherwise its state is left as it was.
   */
  public void updateSelectAllState(boolean selected) {
    if (messageAdapter.getDataSource().hasSelection()) {
      deleteView.setEnabled(true);
    } else {
      deleteView.setEnabled(false);
    }
    if (!selected) {
      checkAllView.setSelected(false);
    } else {
      if (messageAdapter.getDataSource().isSelectAll()) {
        checkAllView.setSelected(true);
      }
    }
  }

  /**
   * Months already in loadedMonths reuse schemeMap without a request. Otherwise a NOTICE request
   * for the account and month is sent, and each response entry whose key splits into three numeric
   * parts and whose value is a nonzero Double becomes a marked day with the key as its scheme. For
   * example, a key with three dash-separated numbers and a value of 2.0 adds one day, while the
   * same key with 0.0 adds nothing. Timeouts, failures and non-200 codes change nothing, so the
   * month is requested again on its next visit.
   */
  public void loadCalendarScheme(String month) {
    Boolean loaded = loadedMonths.get(month);
    if (loaded != null && loaded) {
      calendarView.setSchemeDate(schemeMap);
      return;
    }
    Logger.i(TAG, "loadCalendarScheme: start load scheme");
    IoTRequestHelper helper = new IoTRequestHelper();
    MessageSchemeRequest request = new MessageSchemeRequest();
    request.setAccountId(App.getInstance().getDeviceStore().getAccountId());
    request.setMonth(month);
    request.setType("NOTICE");
    request.setScope("device");
    helper.setTimeout(TIMEOUT_MS)
            .setRequestInfo(request)
            .send(new ResponseCallback<MessageSchemeRequest, Map>() {
              @Override
              public boolean isPostToMainThread() {
                return true;
              }

              @Override
              public Class<Map> getDataType() {
                return Map.class;
              }

              @Override
              public void onTimeout(ApiRequest<MessageSchemeRequest> request) {

              }

              @Override
              public void onSuccess3(ApiRequest<MessageSchemeRequest> request, IoTResponse2<Map> response) {
                if (response.getCode() != 200) {
                  // load failed
                  return;
                }
                Map data = response.getData();
                if (data == null) {
                  return;
                }
                for (Object objKey : data.keySet()) {
                  String key = (String) objKey;
                  Double numberValue = (Double) data.get(key);
                  if (numberValue != null && numberValue != 0) {
                    String[] split = key.split("-");
                    if (split.length == 3) {
                      int year = Integer.parseInt(split[0]);
                      int monthOfYear = Integer.parseInt(split[1]);
                      int day = Integer.parseInt(split[2]);
                      Calendar calendar = new Calendar();
                      calendar.setYear(year);
                      calendar.setMonth(monthOfYear);
                      calendar.setDay(day);
                      calendar.setScheme(key);
                      schemeMap.put(calendar.toString(), calendar);
                      // Written inside the loop, so a month whose response holds only zero counts
                      // never enters loadedMonths and is fetched again on every return to it.
                      loadedMonths.put(month, true);
                    }
                  }
                }
                Logger.i(TAG, "onResponse: " + schemeMap);
                requireActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    calendarView.setSchemeDate(schemeMap);
                  }
                });
              }

              @Override
              public void onFailure2(ApiRequest<MessageSchemeRequest> request, Exception error) {

              }
            });
  }

  /**
   * Clears the day and device choices in the popup without reloading; the list only changes when a
   * confirm button runs performFilter.
   */
  private void resetFilterCondition() {
    Logger.i(TAG, "resetFilterCondition: view_reset_button");
    calendarView.clearSingleSelect();
    selectedCalendar = null;
    deviceFilterAdapter.setSelectedItems(null);
  }

  /**
   * Dims the activity window behind the popup; the filter popup's dismiss listener sets the alpha
   * back to 1.
   */
  private void showFilterPopup() {
    filterPopup.showAtLocation(rootView, Gravity.START, 0, 0);
    setWindowAlpha(0.5f);
  }

  /**
   * Opens the calendar on the confirmed day when there is one, otherwise on today's date, without
   * animation, before showing the popup over the dimmed window.
   */
  private void showCalendarPopup() {
    if (selectedCalendar != null) {
      calendarView.scrollToCalendar(
              selectedCalendar.getYear(),
              selectedCalendar.getMonth(),
              selectedCalendar.getDay(),
              false,
              false);
    } else {
      calendarView.scrollToCalendar(
              calendarView.getCurYear(),
              calendarView.getCurMonth(),
              calendarView.getCurDay(),
              false,
              false);
    }
    calendarPopup.showAtLocation(rootView, Gravity.START, 0, 0);
    setWindowAlpha(0.5f);
  }

  /**
   * Produces one level-3 node per non-null child camera, in the SparseArray's index order; null
   * entries are logged and skipped, and a null array yields an empty list rather than null.
   */
  private List<TreeNode<CameraInfo>> buildDeviceItems(SparseArray<CameraInfo> childCameras) {
    List<TreeNode<CameraInfo>> children = new ArrayList<>();
    if (childCameras == null) {
      return children;
    }
    for (int i = 0; i < childCameras.size(); i++) {
      int key = childCameras.keyAt(i);
      CameraInfo cameraInfo = childCameras.get(key);
      if (cameraInfo == null) {
        Logger.w(TAG, "camera is null:" + key + ", i:" + i);
        continue;
      }
      TreeNode<CameraInfo> nodeItem = new TreeNode<>();
      nodeItem.setData(cameraInfo);
      nodeItem.setLevel(3);
      children.add(nodeItem);
    }
    return children;
  }

  /**
   * Mode 0 turns off the row checkboxes; the title, statistics bar and activity tabs are switched
   * back. The selection is cleared and every row rebound afterwards, so no row keeps a checked
   * state after leaving edit mode.
   */
  private void exitEditMode() {
    // 0: normal mode
    messageAdapter.setMode(0);
    titleView.showNormalTitle();
    titleView.hideEditTitle();
    statisticsBar.setVisibility(View.GONE);
    ((HomeActivity)requireActivity()).setTabVisibility(View.VISIBLE);

    // 取消全选
    checkAllView.setSelected(false);
    messageAdapter.getDataSource().selectAll(false);
    messageAdapter.notifyDataSetChanged();
  }

  /**
   * Changes the alpha of the whole activity window, which is why both popups dim everything behind
   * them.
   */
  private void setWindowAlpha(float alpha) {
    WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
    lp.alpha = alpha;
    requireActivity().getWindow().setAttributes(lp);
  }

  /**
   * Missing subscription info counts as PVR, so playback falls back to PVRActivity unless the info
   * exists and reports a non-PVR subscription, in which case CloudVideoActivity opens.
   */
  private void openVideo (final CameraInfo cameraInfo, AlarmMessage alarmMessage, CloudVipExpireInfo protocolSpan) {
    if (protocolSpan == null || protocolSpan.isPvr()) {
      PVRActivity.launchWithMessage(requireContext(),cameraInfo,alarmMessage);
    } else {
      CloudVideoActivity.launchWithMessage(requireContext(), cameraInfo, alarmMessage);
    }
  }

  /**
   * Cached subscription info opens the video at once. Otherwise the loading view is shown, the
   * info is fetched on an IO thread, cached, and the video opened on the main thread when the
   * stream ends or fails. A camera no longer in the device store gets a toast instead.
   */
  private void playMessage(AlarmMessage alarmMessage) {
    final CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCamera(alarmMessage.getIotId());
    if (cameraInfo != null) {
      final CloudVipExpireInfo model = getCachedVipInfo(cameraInfo.getDeviceIotId());
      if (model != null) {
        openVideo(cameraInfo, alarmMessage, model);
        return;
      }

      loadingView.setVisibility(View.VISIBLE);

      Observable.create(new ObservableOnSubscribe<Response<CloudVipExpireResp>>() {
        @Override
        public void subscribe(ObservableEmitter<Response<CloudVipExpireResp>> emitter) throws Exception {
          // execute() is a blocking Retrofit call, which is allowed here because subscribeOn
          // places it on the IO scheduler; an exception it throws is delivered to onError.
          Response<CloudVipExpireResp> response = RetrofitProvider.getAppApi().getVipExpireInfo(cameraInfo.getDeviceIotId()).execute();

          // Caching happens on the background thread before emitting, so the info is stored even
          // if the subscription is later disposed and onNext never runs.
          if (response.body() != null && response.body().getVipInfo() != null) {
            cacheCloudVipInfo(cameraInfo.getDeviceIotId(), response.body().getVipInfo());
          }

          emitter.onNext(response);
          emitter.onComplete();
        }
      })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<Response<CloudVipExpireResp>>() {
                @Override
                public void onSubscribe(Disposable d) {
                  // Registering the disposable lets onPause cancel the subscription; after that
                  // neither onComplete nor onError runs, so no video opens, and onPause hides the
                  // loading view itself.
                  disposables.add(d);
                }

                @Override
                public void onNext(Response<CloudVipExpireResp> response) {
                  // Skips the second cache write when the fragment is no longer resumed;
                  // onComplete still follows.
                  if (!isResumed()) {
                    return;
                  }
                  if (200 != response.code()) {
                    Log.w(TAG, "checkVipExpire require CloudVipExpireInfo failed. response: " + response.toString());
                    return;
                  }
                  if (response.body() == null || response.body().getVipInfo() == null) {
                    Log.w(TAG, "checkVipExpire require CloudVipExpireInfo failed response.body(): null. .response: " + response.toString());
                    return;
                  }

                  cacheCloudVipInfo(cameraInfo.getDeviceIotId(), response.body().getVipInfo());
                }

                @Override
                public void onError(Throwable e) {
                  Logger.i(TAG, "getVipExpire onError：" + e.toString());
                  e.printStackTrace();
                  HomeActivity activity = (HomeActivity)getActivity();
                  // The error path still opens a player, using whatever protocol span the activity
                  // builds for this device, and then hides the loading view.
                  openVideo(cameraInfo, alarmMessage, activity.buildProtocolSpan(cameraInfo.getDeviceIotId()));
                  loadingView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onComplete() {
                  HomeActivity activity = (HomeActivity)getActivity();
                  // The video is opened from the activity's buildProtocolSpan result, not from the
                  // response passed to onNext.
                  openVideo(cameraInfo, alarmMessage, activity.buildProtocolSpan(cameraInfo.getDeviceIotId()));
                  loadingView.setVisibility(View.INVISIBLE);
                }
              });
    } else {
      Logger.i(TAG, "CameraInfo is Null");
      ToastUtils.show(getContext().getString(R.string.play_message_video_failed_for_device_delete));
    }
  }

  /**
   * An unknown device has no playback right and a playable device always has it. Otherwise the
   * look-back privilege cached for the device is used, except that a child device uses its live
   * parent's privilege and is refused when it has no parent.
   */
  private boolean hasPlaybackPrivilege(String deviceIotId) {
    CameraInfo info = App.getInstance().getDeviceStore().getCamera(deviceIotId);
    if (info == null) {
      Logger.d(TAG, "hasPlaybackVideoPrivilege return false, camera is null");
      return false;
    }

    if (info.isPlayable()) {
      return true;
    }

    if (info.isChildDevice()) {
      CameraInfo cameraInfo = info.getLiveParent();
      if (cameraInfo == null) {
        Logger.i(TAG, "parent device is null:"+deviceIotId);
        return false;
      }
      return CacheManager.getInstance()
              .getDevicePrivileges(cameraInfo.getDeviceIotId())
              .isVideoLookBack();
    } else {
      return CacheManager.getInstance()
              .getDevicePrivileges(deviceIotId)
              .isVideoLookBack();
    }
  }

  /**
   * Mode 1 shows row checkboxes; handleBackPress checks for the same value. The tabs are made
   * INVISIBLE rather than GONE, so the activity layout keeps their space.
   */
  private void enterEditMode() {
    // 1: editable mode
    messageAdapter.setMode(1);
    titleView.setEditMode();
    titleView.hideNormalTitle();
    statisticsBar.setVisibility(View.VISIBLE);
    ((HomeActivity)requireActivity()).setTabVisibility(View.INVISIBLE);
  }

  /**
   * With check-all on, deletion goes to the server by device ID, using the device filter's current
   * selection, so it covers all messages of those devices rather than only the loaded rows;
   * success leaves edit mode and reloads. Otherwise only the checked rows are deleted by the data
   * source, and its result arrives through onActionResult with the "DELETE" label.
   */
  private void deleteSelected() {
    if (checkAllView.isSelected()) {
      final List<String> selected = deviceFilterAdapter.getSelectedItems();
      messageAdapter.getDataSource().deleteByIotId(selected, new ResponseCallback<DeleteByIotIdRequest, Object>() {
        @Override
        public boolean isPostToMainThread() {
          return true;
        }

        @Override
        public Class<Object> getDataType() {
          return Object.class;
        }

        @Override
        public void onTimeout(ApiRequest<DeleteByIotIdRequest> request) {
          Logger.i(TAG, "onTimeout: " + request.getRequest().getIotIdList());
          ToastUtils.show(getString(R.string.request_timeout));
        }

        @Override
        public void onSuccess3(ApiRequest<DeleteByIotIdRequest> request, IoTResponse2<Object> response) {
          Logger.i(TAG, "onResponse: " + response);
          int code = response.getCode();
          if (code == 200) {
            exitEditMode();
            messageAdapter.getDataSource().refresh();
          } else {
            Logger.i(TAG, "deleteMessageByIotId request failed:" + selected);
            ToastUtils.show(getString(R.string.delete_failed));
          }
        }

        @Override
        public void onFailure2(ApiRequest<DeleteByIotIdRequest> request, Exception error) {
          Logger.i(TAG, "onFailed: " + request.getRequest().getIotIdList());
          ToastUtils.show(getString(R.string.delete_failed));
        }
      });
    } else {
      messageAdapter.getDataSource().deleteSelected();
    }
  }

  /**
   * The spacer at the top of the popup is sized to the system status bar height, looked up by
   * resource name, and with clipping disabled the popup can extend under the status bar. The popup
   * is focusable, so touches outside it dismiss it and trigger the dismiss listener.
   */
  private void initCalendarPopup() {
    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_home_message_calendar_filter, null);
    yearView = contentView.findViewById(R.id.view_calendar_year);
    Resources resources = getResources();
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    int statusBarHeight = resources.getDimensionPixelSize(resourceId);
    View statusBarView = contentView.findViewById(R.id.view_status_bar);
    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
    layoutParams.startToStart = rootView.getId();
    layoutParams.endToEnd = rootView.getId();
    layoutParams.topToTop = rootView.getId();
    statusBarView.setLayoutParams(layoutParams);
    int contentWidth = getResources().getDimensionPixelOffset(R.dimen.lazydimen_948);
    calendarPopup = new PopupWindow(contentView,
            contentWidth,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true);
    calendarPopup.setClippingEnabled(false);
    calendarPopup.setAnimationStyle(R.style.slide_left);
    calendarPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        Logger.i(TAG, "onDismiss: " + calendarView.getSelectedCalendar() + "," + selectedCalendar);
        // Runs only when the view's selection differs from the confirmed day: with a confirmed day
        // the view is scrolled back to it, discarding an unconfirmed pick, and with none the
        // picked day is adopted unless it equals today.
        if (!calendarView.getSelectedCalendar().equals(selectedCalendar)) {
          if (selectedCalendar != null) {
            Logger.i(TAG, "onDismiss: init position");
            calendarView.scrollToCalendar(
                    selectedCalendar.getYear(),
                    selectedCalendar.getMonth(),
                    selectedCalendar.getDay(),
                    false,
                    false);
          } else {
            if (calendarView.getSelectedCalendar().equals(todayCalendar)) {
              selectedCalendar = null;
            } else {
              selectedCalendar = calendarView.getSelectedCalendar();
            }
          }
        }
      }
    });
    calendarView = contentView.findViewById(R.id.view_calendar);
    calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
      @Override
      public void onMonthChange(int year, int month) {
        yearView.setText(String.valueOf(year));
        // Month is zero-padded to two digits, so month 3 becomes "03", giving the key format that
        // loadedMonths and the scheme request use.
        String queryMonth = String.format(Locale.getDefault(), "%d-%02d", year, month);
        Logger.i(TAG, "onMonthChange: month = " + queryMonth);
        loadCalendarScheme(queryMonth);
      }
    });

    // The allowed range runs from the first day of the previous month to the last day of the
    // current one. In month 5 that is month 4 day 1 to the end of month 5; in month 1 the start
    // wraps to month 12 of the previous year.
    boolean needExtraYear = calendarView.getCurMonth() == 1;
    calendarView.setRange(needExtraYear ? (calendarView.getCurYear() - 1) : calendarView.getCurYear(),
            needExtraYear ? 12 : (calendarView.getCurMonth() - 1), 1,
            calendarView.getCurYear(), calendarView.getCurMonth(),
            CalendarUtil.getMonthDaysCount(calendarView.getCurYear(), calendarView.getCurMonth()));
    // 选中标识
    calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
      @Override
      public void onCalendarOutOfRange(Calendar calendar) {

      }

      @Override
      public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Only user clicks change selectedCalendar. The comparison is by reference, so a second
        // click deselects only if the view passes back the same Calendar instance it passed
        // before.
        if (isClick) {
          if (selectedCalendar == calendar) {
            // 点击当前已经选中的日期，需要取消日期选择。
            selectedCalendar = null;
            calendarView.clearSingleSelect();
          } else {
            selectedCalendar = calendar;
          }
        }
      }

    });
    // Starts with no day highlighted, matching selectedCalendar being null.
    calendarView.clearSingleSelect();
    contentView.findViewById(R.id.view_title_back).setOnClickListener(this);
    contentView.findViewById(R.id.view_calendar_confirm).setOnClickListener(this);
  }

  /**
   * Uses the same status bar spacer and popup width as the calendar popup. Device rows are
   * separated by a transparent divider, and the confirm, reset and calendar buttons all go through
   * onClick.
   */
  private void initFilterPopup() {
    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_new_home_message_filter, null);
    Resources resources = getResources();
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    int statusBarHeight = resources.getDimensionPixelSize(resourceId);
    View statusBarView = contentView.findViewById(R.id.view_status_bar);
    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
    layoutParams.startToStart = rootView.getId();
    layoutParams.endToEnd = rootView.getId();
    layoutParams.topToTop = rootView.getId();
    statusBarView.setLayoutParams(layoutParams);

    deviceFilterRecycler = contentView.findViewById(R.id.recyclerview_filter_device);
    deviceFilterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(getResources().getDrawable(R.color.transparent));
    deviceFilterRecycler.addItemDecoration(itemDecoration);
    deviceFilterAdapter = new DeviceFilterAdapter(getContext());
    deviceFilterRecycler.setAdapter(deviceFilterAdapter);

    // popup init
    int contentWidth = getResources().getDimensionPixelOffset(R.dimen.lazydimen_948);
    filterPopup = new PopupWindow(contentView,
            contentWidth,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true);
    filterPopup.setClippingEnabled(false);
    filterPopup.setAnimationStyle(R.style.slide_left);
    filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        setWindowAlpha(1f);
      }
    });

    // filter button actions
    contentView.findViewById(R.id.view_confirm_button).setOnClickListener(this);
    contentView.findViewById(R.id.view_reset_button).setOnClickListener(this);
    contentView.findViewById(R.id.view_calendar_button).setOnClickListener(this);
  }

  /**
   * The data source is seeded with the IoT ID of every camera the device store returns, and
   * reports back through dataSourceCallback. The grouping decoration reads the same data source,
   * so decorations must be invalidated whenever items are inserted.
   */
  private void initMessageList() {
    noMessageHintView = rootView.findViewById(R.id.view_no_msg_hint);
    messageListView = rootView.findViewById(R.id.view_message_list);
    final LinearLayoutManager manager = new LinearLayoutManagerWrap(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
    messageListView.setLayoutManager(manager);
    messageAdapter = new MessageAdapter();
    messageListView.setAdapter(messageAdapter);
    messageListView.setAnimation(null);

    ArrayList<String> deviceIds = new ArrayList<>();
    for (CameraInfo deviceInfo :App.getInstance().getDeviceStore().getCameras()) {
      deviceIds.add(deviceInfo.getDeviceIotId());
    }
    final MessageDataSource dataSource = messageAdapter.getDataSource();
    dataSource.setIotIds(deviceIds);
    dataSource.setListener(dataSourceCallback);
    messageAdapter.setItemInsertListener(itemClickListener);
    messageAdapter.setSelectionListener(selectionListener);

    MessageGroupItemDecoration groupItemDecoration = new MessageGroupItemDecoration(rootView.getContext());
    groupItemDecoration.setDataSource(dataSource);
    messageListView.addItemDecoration(groupItemDecoration);
  }

  /**
   * All three buttons share the fragment's onClick; deleteView's enabled state is kept in step
   * with the selection by updateSelectAllState and the check-all case.
   */
  private void initStatisticsBar() {
    statisticsBar = rootView.findViewById(R.id.statistics_bar);
    checkAllView = rootView.findViewById(R.id.view_check_all);
    deleteView = rootView.findViewById(R.id.view_delete);
    markReadView = rootView.findViewById(R.id.view_mark_read);
    checkAllView.setOnClickListener(this);
    deleteView.setOnClickListener(this);
    markReadView.setOnClickListener(this);
  }

  private TextView markReadView;

  /**
   * The left button builds the device filter list on first use only, when the adapter has no
   * items, then opens the filter popup. The second right button enters edit mode, the right text
   * exits it, and the clean button asks before marking everything read.
   */
  private void initTitleBar() {
    titleView = rootView.findViewById(R.id.view_title);
    titleView.showNormalTitle();
    titleView.setOnLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (deviceFilterAdapter.getItems() == null || deviceFilterAdapter.getItems().isEmpty()) {
          loadDeviceFilterItems();
        }
        showFilterPopup();
      }
    });
    titleView.setOnRightTextClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        exitEditMode();
      }
    });
    titleView.setOnSecondRightClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        enterEditMode();
      }
    });
    titleView.setOnCleanClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showMarkAllDialog();
      }
    });
  }

  /**
   * Clears the day filter in both the field and the calendar view; nothing is reloaded until
   * performFilter runs.
   */
  public void resetCalendarSelection() {
    selectedCalendar = null;
    calendarView.clearSingleSelect();
  }

  /**
   * Only the right-hand "yes" button goes on to markAllRead; both buttons dismiss the dialog.
   */
  public void showMarkAllDialog(){
    CenterDialog dialog = new CenterDialog();
    dialog.setHintText(getString(R.string.make_sure_mark_all_message))
            .setLeftText(getString(R.string.no), false).
            setRightText(getString(R.string.yes), true).
            setButtonListener(new CenterDialog.ButtonListener() {
              @Override
              public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
              }

              @Override
              public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                markAllRead();
              }
            });
    FragmentUtils.showFragment(requireActivity().getSupportFragmentManager(), dialog,"mark_all_message_fragment");
  }

  /**
   * The request is sent with no fields set on it. On code 200 the loading view stays visible for
   * 3500 ms, after which the list is refreshed and the unread counter and badge are zeroed.
   * Timeout, failure and non-200 codes hide the loading view and show a toast instead.
   */
  private void markAllRead(){
    loadingView.setVisibility(View.VISIBLE);
    IoTRequestHelper helper = new IoTRequestHelper();
    MarkAllReadRequest request = new MarkAllReadRequest();

    helper.setRequestInfo(request)
            .setTimeout(5000l)
            .send(new ResponseCallback<MarkAllReadRequest, Object>() {
              @Override
              public boolean isPostToMainThread() {
                return true;
              }

              @Override
              public Class<Object> getDataType() {
                return Object.class;
              }

              @Override
              public void onTimeout(ApiRequest<MarkAllReadRequest> request) {
                Logger.w(TAG,"markAllMessageRead onTimeout:");
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.time_out));
              }

              @Override
              public void onSuccess3(ApiRequest<MarkAllReadRequest> request, IoTResponse2<Object> response) {
                Logger.w(TAG,"markAllMessageRead onResponse:"+response);
                if (response.getCode() == 200) {
                  refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      loadingView.setVisibility(View.GONE);
                      refreshLayout.autoRefresh();
                      MessageUnreadCounter.getInstance().clear();
                      ((HomeActivity) requireActivity()).setBadgeNumber(0);
                    }
                  }, 3500);
                } else{
                  loadingView.setVisibility(View.GONE);
                  ToastUtils.show(response.getLocalizedMsg());
                }
              }

              @Override
              public void onFailure2(ApiRequest<MarkAllReadRequest> request, Exception error) {
                Logger.w(TAG,"markAllMessageRead onFailed:"+error);
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(error.getLocalizedMessage());
              }
            });
  }

  /**
   * An empty device selection reloads nothing, with a toast only when the account has cameras. A
   * day filter is applied only when the day's time is positive, and the filter analytics event is
   * sent only without one. Both popups are dismissed on every path, including the empty selection.
   */
  private void performFilter() {
    List<String> selected = deviceFilterAdapter.getSelectedItems();
    if (selected.isEmpty()) {
      if (App.getInstance().getDeviceStore().getCameras().size() != 0) {
        ToastUtils.show(getString(R.string.not_select_device));
      }
    } else {
      if (selectedCalendar != null && selectedCalendar.getTimeInMillis() > 0) {
        // The timestamp is floored to local midnight using the zone offset, and the query then
        // covers exactly one day. For example, with an offset of 28,800,000 ms and a selected time
        // of 100,000,000 ms: 128,800,000 floors to 86,400,000, minus the offset gives 57,600,000,
        // and the range is 57,600,000 to 144,000,000. The offset includes daylight saving in
        // effect at the selected time.
        long startTime = selectedCalendar.getTimeInMillis() + TimeZone.getDefault().getOffset(selectedCalendar.getTimeInMillis());
        startTime /= 86400000;
        startTime *= 86400000;
        startTime -= TimeZone.getDefault().getOffset(selectedCalendar.getTimeInMillis());
        Logger.i(TAG, "performFilter: with time");
        messageAdapter.getDataSource()
                .resetWithRange(selected, startTime, startTime + 86400000,
                        MAX_PAGE_SIZE, DEFAULT_PAGE_SIZE);
      } else {
        Logger.i(TAG, "performFilter: without time");
        messageAdapter.getDataSource()
                .reset(selected, MAX_PAGE_SIZE, DEFAULT_PAGE_SIZE);

        AnalyticsEvents.trackHomeMessageFilter(getContext(), selected, null);
      }
    }
    // dismiss popup action
    filterPopup.dismiss();
    calendarPopup.dismiss();
  }

  /**
   * INVISIBLE rather than GONE keeps the list and the hint in the layout while one of them is
   * hidden.
   */
  private void updateListVisibility() {
    Log.d(TAG, "refreshMessageListViewVisible: " + messageAdapter.getItemCount());
    if (messageAdapter.getItemCount() != 0) {
      messageListView.setVisibility(View.VISIBLE);
      noMessageHintView.setVisibility(View.INVISIBLE);
    } else {
      messageListView.setVisibility(View.INVISIBLE);
      noMessageHintView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
    return inflater.inflate(R.layout.fragment_new_home_message, container,false);
  }

  @Override
  protected void initView(View rootView) {
    // The top spacer is sized to the system status bar height; a width of 0 with start and end
    // constraints makes it span the parent.
    statusBarView = rootView.findViewById(R.id.view_status_bar);
    loadingView = rootView.findViewById(R.id.view_loading);
    Resources resources = getResources();
    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
    int statusBarHeight = resources.getDimensionPixelSize(resourceId);
    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
            0, statusBarHeight);
    layoutParams.startToStart = rootView.getId();
    layoutParams.endToEnd = rootView.getId();
    layoutParams.topToTop = rootView.getId();
    statusBarView.setLayoutParams(layoutParams);
    refreshLayout = rootView.findViewById(R.id.view_message_refresh);
    headerCameraView = rootView.findViewById(R.id.iv_home_camera_header);
    refreshLayout.setOnRefreshListener(this);

    // initFilterPopup creates deviceFilterAdapter, and initCalendarPopup creates calendarView.
    // filterByCamera, performFilter and onHiddenChanged use both, so they rely on initView having
    // run.
    initTitleBar();
    initMessageList();
    initStatisticsBar();
    initFilterPopup();
    initCalendarPopup();
  }

  @Override
  protected String getFragmentName() {
    return "HomeMessageFragment";
  }

  /**
   * Returns true when the press was used to leave edit mode, false to let the caller handle it.
   */
  public boolean handleBackPress() {
    // 1: editable mode
    if (messageAdapter.getMode() == 1) {
      exitEditMode();
      return true;
    }
    return false;
  }

  /**
   * Takes the account's devices as they are now (a camera bound since is listed and, under "all
   * devices", checked); the camera filter the callers set next loads the list.
   */
  public void refresh() {
    loadDeviceFilterItems();
  }

  /**
   * Child devices are skipped at the top level and appear only under their NVR as level-3 nodes;
   * NVRs get level 1 and other cameras level 2. For one NVR with two children plus one camera, the
   * list is a level-0 node with no data, the NVR with two children, then the camera. A null camera
   * list, or one with only child devices, gives an empty list with no level-0 node.
   */
  public void loadDeviceFilterItems() {
    List<CameraInfo> cameras = App.getInstance().getDeviceStore().getCameras();
    List<TreeNode<CameraInfo>> items = new ArrayList<>();
    if (cameras != null) {
      for (CameraInfo cameraInfo : cameras) {
        if (cameraInfo.isChildDevice()){
          continue;
        }
        TreeNode<CameraInfo> treeNode = new TreeNode<>();
        treeNode.setData(cameraInfo);
        int level = 2;
        if (cameraInfo.isNvrDevice()) {
          // build children
          treeNode.setChildren(buildDeviceItems(cameraInfo.getChildCameras()));
          level -= 1;
        }
        treeNode.setLevel(level);
        items.add(treeNode);
      }
    }

    if (!items.isEmpty()) {
      TreeNode<CameraInfo> allDevice = new TreeNode<>();
      allDevice.setLevel(0);
      items.add(0, allDevice);
    }

    deviceFilterAdapter.setItems(items);
  }

  /**
   * Connects the data source's loading events to the refresh layout, loading view and empty hint,
   * and its action results to the activity's badge.
   */
  private MessageDataSource.Listener dataSourceCallback = new MessageDataSource.Listener() {
    @Override
    public void onStart() {
      loadingView.setVisibility(View.VISIBLE);
    }

    // Item decorations are invalidated because the group decoration computes headers from the data
    // source, which has just changed.
    @Override
    public void onInserted(int mode, int loadedSize) {
      // mode 0: refresh, otherwise load more
      if (mode == 0) {
        refreshLayout.finishRefresh(true);
      } else {
        refreshLayout.finishLoadMore(true);
      }
      updateListVisibility();
      messageListView.invalidateItemDecorations();
    }

    @Override
    public void onFinished() {
      loadingView.setVisibility(View.INVISIBLE);
      updateListVisibility();
    }

    // Code 460 gets a fixed localized message; any other error shows the text supplied by the data
    // source.
    @Override
    public void onError2(int mode, String msg, int code) {
      if (mode == 0) {
        refreshLayout.finishRefresh(false);
      } else {
        refreshLayout.finishLoadMore(false);
      }
      if (code == 460) {
        ToastUtils.show(R.string.illegal_limit_param);
      } else {
        ToastUtils.show(msg);
      }
      updateListVisibility();
    }

    @Override
    public void onActionResult(boolean success, String label, Object arg) {
      Logger.i(TAG, "onHandleResult: isSuccess = " + success + ",op = " + label);
      HomeActivity homeActivity;
      if (TextUtils.equals(label, "DELETE")) {
        if (arg instanceof Integer) {
          Logger.e(TAG, String.format("onHandleResult() isSuccess:%s,op:%s,unReadCount:%s", success, label, arg));
          homeActivity = (HomeActivity) getActivity();
          if (homeActivity != null) {
            homeActivity.decreaseBadgeNumber((Integer) arg);
          }
        }
      } else if (TextUtils.equals(label, "MARK")) {
        if (arg instanceof Integer) {
          homeActivity = (HomeActivity) getActivity();
          if (homeActivity != null) {
            homeActivity.decreaseBadgeNumber((Integer) arg);
          }
        }
      }

      updateListVisibility();
    }
  };


  /**
   * Both confirm buttons take the calendar view's current selection, treat a time of 0 or less as
   * no day, and then run performFilter. Check-all flips its own state, selects or clears every
   * row, and sets delete to match. Mark read marks each selected message individually and stays in
   * edit mode. Any view ID not listed throws IllegalStateException.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_calendar_button:
        AnalyticsEvents.trackHomeMessageCalendar(getContext());
        showCalendarPopup();
        break;
      case R.id.view_calendar_confirm:
      case R.id.view_confirm_button:
        selectedCalendar = calendarView.getSelectedCalendar();
        if (selectedCalendar != null) {
          Logger.i(TAG, "onClick: selectCalendar.getTimeInMillis = " + selectedCalendar.getTimeInMillis());
          if (selectedCalendar.getTimeInMillis() <= 0) {
            selectedCalendar = null;
          }
        }
        performFilter();
        break;
      case R.id.view_check_all:
        boolean selected = !v.isSelected();
        v.setSelected(selected);
        messageAdapter.getDataSource().selectAll(selected);
        messageAdapter.notifyDataSetChanged();
        deleteView.setEnabled(selected);
        break;
      case R.id.view_delete:
        if (deleteView.isEnabled()) {
          deleteSelected();
        }
        break;
      case R.id.view_mark_read:
        for (AlarmMessage message : messageAdapter.getDataSource().getSelectedMessages()) {
          messageAdapter.getDataSource().markRead(message);
        }
        break;
      case R.id.view_reset_button:
        resetFilterCondition();
        break;
      case R.id.view_title_back:
        calendarPopup.dismiss();
        break;
      default:
        throw new IllegalStateException("Unexpected value: " + v.getId());
    }
  }

  /**
   * The receiver is registered with the local broadcast manager only when a context is available,
   * and onDestroy unregisters it under the same condition.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getContext();
    if (context != null) {
      messageReceiver = new ReadChangeReceiver(this);
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.zennetra.picamera.action.READ_CHANGE");
      LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, intentFilter);
    }
  }

  @Override
  public void onDestroy() {
    if (messageReceiver != null && getContext() != null) {
      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }
    super.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    Logger.i(TAG, "onHiddenChanged: " + hidden);
    // Loads the current month's dots the first time the tab is shown with nothing cached;
    // calendarView must already exist, which initView ensures.
    if (!hidden && schemeMap.size() == 0) {
      loadCalendarScheme(String.format(Locale.getDefault(), "%d-%02d", calendarView.getCurYear(), calendarView.getCurMonth()));
    }
  }

  /**
   * Clearing the disposables cancels a pending subscription lookup, so the loading view it showed
   * is hidden here.
   */
  @Override
  public void onPause() {
    super.onPause();
    disposables.clear();
    if (loadingView.getVisibility() == View.VISIBLE) {
      loadingView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * The refresh indicator is closed as soon as the reload starts; dataSourceCallback closes it
   * again when the data arrives.
   */
  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    messageAdapter.getDataSource().refresh();
    this.refreshLayout.finishRefresh(true);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Holds the fragment through a WeakReference so a registered receiver does not keep a destroyed
   * fragment alive; a collected fragment makes broadcasts no-ops.
   */
  static class ReadChangeReceiver extends BroadcastReceiver {
    private WeakReference<HomeMessageFragment> fragmentRef;

    ReadChangeReceiver(HomeMessageFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.i(TAG, "onReceive");
      // Both extras are required: a missing date or an ID equal to the -1 default skips the
      // broadcast. The message is looked up by date and ID and marked read only if it is among the
      // loaded ones.
      long id = intent.getLongExtra("extra_message_id", -1);
      String date = intent.getStringExtra("EXTRA_MESSAGE_DATE");
      if (date == null || id == -1) {
        Logger.i(TAG, "haven't parameter");
        return;
      }

      HomeMessageFragment fragment = fragmentRef.get();
      if (fragment != null) {
        MessageAdapter adapter = fragment.messageAdapter;
        if (adapter != null) {
          MessageDataSource dataSource = adapter.getDataSource();
          if (dataSource != null) {
            AlarmMessage message = dataSource.findMessage(date, id);
            if (message != null) {
              dataSource.markItemRead(message);
              Logger.i(TAG, "Update Message Read Success");
            }
          }
        }
      }
    }
  }

  private interface PageStateListener {
    void onPageStateChanged(boolean enabled, int totalRecord);
  }

}
