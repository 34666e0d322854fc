/*
 * Mirrors a remote IoT message service into a local greenDAO database of alarm messages and
 * pictures, and answers local queries over that copy. A sync starts in requestIncrementalMessage
 * or requestMessageData. A count request sizes the job, then one page request per 100 records
 * fetches and upserts rows, while a shared CountDownLatch counts finished pages and blocks new
 * syncs until it reaches zero. Registered DataObservers hear when paging starts, as each page
 * lands and when the load ends. Read-marking and deletion call the service first and change local
 * rows only on a 200 reply, and several of them block the caller until replies arrive.
 */
package com.zennetra.picamera.message;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.database.TbAlarmMessage;
import com.zennetra.picamera.database.TbAlarmPicture;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbAlarmMessageDao;
import com.zennetra.picamera.greendao.database.TbAlarmPictureDao;
import com.zennetra.picamera.iotclient.IOTCallback;
import com.zennetra.picamera.iotclient.IOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestHelper;
import com.zennetra.picamera.iotclient.IOTResponse;
import com.zennetra.picamera.api.plan.GetPicturesByEventRequest;
import com.zennetra.picamera.iotrequest.message.DeleteMessageRecordRequestInfo;
import com.zennetra.picamera.iotrequest.message.MessageRecordCountRequestInfo;
import com.zennetra.picamera.iotrequest.message.MessageRequestDTO;
import com.zennetra.picamera.iotrequest.message.ModifyRecordRequestInfo;
import com.zennetra.picamera.iotrequest.message.QueryMessageRecordRequestInfo;
import com.zennetra.picamera.iotresponse.linkvisual.PictureList;
import com.zennetra.picamera.iotresponse.message.AlarmMessageRecord;
import com.zennetra.picamera.iotresponse.message.MessageRecordCountResponse;
import com.zennetra.picamera.iotresponse.message.MessageRecordListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Single shared instance. Every method works through the DaoSession captured when the instance is
 * first built, so the App must already hold its database session at that point.
 */
public class AlarmMessageManager {
    /**
     * Value stored in the isRead column and sent to the service. markRead and getUnreadCount
     * compare against UNREAD, which is 0.
     */
    public static final int READ = 1;
    public static final int UNREAD = 0;
    /**
     * Records per page request. The page count is count / 100 + 1, so 250 records give 3 pages,
     * and exactly 200 also give 3, the last page being past the data.
     */
    private static final int PAGE_SIZE = 100;
    private static AlarmMessageManager sInstance;
    /**
     * A start or end time equal to -1 is sent as null, which leaves that bound off the server
     * query.
     */
    private static final int INVALID_VALUE = -1;
    private static final String TAG = "AlarmMessageManager";

    /**
     * Captured once in the constructor. Every local read and write in this class goes through it,
     * including those made by LoadPageTask through its manager.
     */
    private DaoSession daoSession;
    private PriorityQueue<LoadPageTask> taskPriorityQueue;
    /**
     * Created for each sync with one count per page and counted down by each page callback. While
     * its count is above zero, requestIncrementalMessage, requestMessageData and isLoadingData
     * treat a sync as running. It is null before the first sync and is replaced, not reset, by the
     * next one.
     */
    private CountDownLatch countDownLatch;
    /**
     * Set by compareAndSet when requestMessageData starts and cleared in every count callback. A
     * second call made before the count reply, when no latch exists yet, is therefore dropped.
     */
    private final AtomicBoolean requestInFlight = new AtomicBoolean(false);

    /**
     * Copy-on-write set, so callbacks can iterate it while observers are added or removed. Adding
     * an observer that is already present keeps a single entry.
     */
    private Set<DataObserver> dataObservers = new CopyOnWriteArraySet<>();

    private AlarmMessageManager() {
        daoSession = App.getInstance().getDbSession();
    }

    /**
     * Lazily builds the single instance under a class lock. It checks again inside the lock so two
     * racing first callers still build only one.
     */
    public static AlarmMessageManager getInstance() {
        if (sInstance == null) {
            synchronized (AlarmMessageManager.class) {
                if (sInstance == null) {
                    sInstance = new AlarmMessageManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * Fetches only messages newer than the newest stored one. The start time is the largest
     * gmtCreate in the table, or 0 when the table is empty, and the end time is now. For example,
     * with the newest row at 1000 and now at 5000, the request covers 1000 to 5000.
     */
    public void requestIncrementalMessage() {
        MLog.d(TAG, "requestIncrementalMessage: ");
        // Returns at once while a paged load still has pages outstanding. requestMessageData
        // repeats this check and also checks requestInFlight.
        if(countDownLatch!=null&&countDownLatch.getCount()>0){
            return;
        }
        TbAlarmMessageDao tbAlarmMessageDao = daoSession.getTbAlarmMessageDao();
        long endTime = new Date().getTime();

        // Newest row by creation time, or null when the table is empty.
        TbAlarmMessage tbAlarmMessage = tbAlarmMessageDao.queryBuilder().orderDesc(TbAlarmMessageDao.Properties.GmtCreate).limit(1).unique();
        long startTime = 0;
        if (tbAlarmMessage != null) {
            startTime = tbAlarmMessage.getGmtCreate();
        }
        // Both bounds are real values here, never -1, so the server query is closed on both sides.
        requestMessageData(startTime, endTime);

    }

    /**
     * Asks the service to mark every message read and blocks the caller until the request answers,
     * fails or times out, since each of those three callbacks unparks the captured thread. Local
     * rows change only on a 200 reply. The method returns nothing, so callers cannot tell the
     * outcome.
     */
    public void markAllRead() {
        // Captured so the network callback, running on another thread, can wake this caller.
        final Thread thread = Thread.currentThread();
        IOTRequestHelper<Object> requestHelper = new IOTRequestHelper<>();
        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        messageRequestDTO.setType("MESSAGE");
        messageRequestDTO.setIsRead(READ);
        ModifyRecordRequestInfo requestInfo = new ModifyRecordRequestInfo();
        requestInfo.setMessageRequestDTO(messageRequestDTO);
        requestHelper.setRequestInfo(requestInfo)
                .send(new IOTCallback<ModifyRecordRequestInfo, Object>() {
                    @Override
                    public void onResponse(IOTRequest<ModifyRecordRequestInfo> request, IOTResponse<Object> response) {
                        if (response.getCode() == 200) {
                            TbAlarmMessageDao tbAlarmMessageDao = daoSession.getTbAlarmMessageDao();
                            // Loads every local row, read or not, sets each to READ and writes
                            // them all back in one transaction.
                            List<TbAlarmMessage> messages = tbAlarmMessageDao.queryBuilder().list();
                            for (TbAlarmMessage tbAlarmMessage : messages) {
                                tbAlarmMessage.setIsRead(READ);
                            }
                            tbAlarmMessageDao.updateInTx(messages);
                        }
                        // Runs for any response code, so the caller is woken after every reply.
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public void onFailed(IOTRequest<ModifyRecordRequestInfo> request, Exception error) {
                        MLog.d(TAG, "onFailed: ");
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }

                    @Override
                    public void onTimeout(IOTRequest<ModifyRecordRequestInfo> request) {
                        MLog.d(TAG, "onTimeout: ");
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }
                });
        // If the callback ran before this point, the permit left by unpark makes park return at
        // once, so the wake-up is not lost.
        LockSupport.park();
    }

    /**
     * Marks the given unread messages read, with one service request per message, and waits up to
     * 30 seconds for all replies. It returns true for a null array, or when every request
     * answered, failed or timed out in time, so true does not mean each one succeeded. Only a 200
     * reply updates the local row. An empty array, or one holding only read messages, gives a
     * zero-count latch and returns true at once.
     */
    public boolean markRead(@Nullable TbAlarmMessage... alarmMessages) {
        if(alarmMessages==null){
            return true;
        }
        List<TbAlarmMessage> tbAlarmMessages=new ArrayList<>();
        for(TbAlarmMessage messages:alarmMessages){
            // Messages already READ are skipped, so they cost no request and add nothing to the
            // latch.
            if(messages.getIsRead()==UNREAD){
                tbAlarmMessages.add(messages);
            }
        }
        // One count per request sent, so the wait ends once every callback has fired.
        final CountDownLatch latch = new CountDownLatch(tbAlarmMessages.size());
        for (final TbAlarmMessage alarmMessage : tbAlarmMessages) {
            IOTRequestHelper<Object> requestHelper = new IOTRequestHelper<>();
            MessageRequestDTO messageRequestDTO = new MessageRequestDTO();

            messageRequestDTO.setId(alarmMessage.getId());
            messageRequestDTO.setType("MESSAGE");
            messageRequestDTO.setIsRead(READ);
            ModifyRecordRequestInfo requestInfo = new ModifyRecordRequestInfo();
            requestInfo.setMessageRequestDTO(messageRequestDTO);
            requestHelper.setRequestInfo(requestInfo).send(new IOTCallback<ModifyRecordRequestInfo, Object>() {
                @Override
                public void onResponse(IOTRequest<ModifyRecordRequestInfo> request, IOTResponse<Object> response) {
                    if (response.getCode() == 200) {
                        alarmMessage.setIsRead(READ);
                        // greenDAO's entity update() writes through the session the entity is
                        // attached to, as entities loaded through the DAO are.
                        alarmMessage.update();
                    }
                    latch.countDown();
                }

                @Override
                public void onFailed(IOTRequest<ModifyRecordRequestInfo> request, Exception error) {
                    MLog.d(TAG, "onFailed: ");
                    latch.countDown();
                }

                @Override
                public Class<Object> getDataType() {
                    return Object.class;
                }

                @Override
                public void onTimeout(IOTRequest<ModifyRecordRequestInfo> request) {
                    MLog.d(TAG, "onTimeout: ");
                    latch.countDown();
                }

                @Override
                public boolean isPostToMainThread() {
                    return false;
                }
            });
        }
        try {
            // await returns false when 30 seconds pass with replies still outstanding. An
            // interrupt also yields false.
            return latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes local messages for devices not in the given id list, without contacting the service.
     * A null list leaves the table unchanged.
     */
    public void deleteMessageOfNotExist(List<String> deviceIds) {
        if(deviceIds==null){
            return;
        }
        // executeDeleteWithoutDetachingEntities runs the SQL delete directly, so TbAlarmMessage
        // objects already loaded stay in greenDAO's identity scope even though their rows are
        // gone.
        daoSession.getTbAlarmMessageDao().queryBuilder().where(TbAlarmMessageDao.Properties.IotId.notIn(deviceIds)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Asks the service to delete all device messages of one device and, on a 200 reply, removes
     * that device's local rows. It returns before the reply and reports no result. Failure and
     * timeout do nothing, so local rows stay when the call does not succeed.
     */
    public void deleteMessage(final String iotId) {
        IOTRequestHelper<Object> helper = new IOTRequestHelper<>();
        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        messageRequestDTO.setIotId(iotId);
        messageRequestDTO.setType("MESSAGE");
        messageRequestDTO.setMessageType("device");
        DeleteMessageRecordRequestInfo deleteMessageRecordRequestInfo = new DeleteMessageRecordRequestInfo();
        deleteMessageRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
        helper.setRequestInfo(deleteMessageRecordRequestInfo)
                .send(new IOTCallback<DeleteMessageRecordRequestInfo, Object>() {
                    @Override
                    public void onResponse(IOTRequest<DeleteMessageRecordRequestInfo> request, IOTResponse<Object> response) {
                        if (response.getCode() == 200) {
                            daoSession.getTbAlarmMessageDao().queryBuilder().where(TbAlarmMessageDao.Properties.IotId.eq(iotId))
                                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
                        }
                    }

                    @Override
                    public void onFailed(IOTRequest<DeleteMessageRecordRequestInfo> request, Exception error) {
                    }

                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }

                    @Override
                    public void onTimeout(IOTRequest<DeleteMessageRecordRequestInfo> request) {
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }

                });
    }

    /**
     * Sends one delete request per message, waits up to 10 seconds for them all, then returns the
     * messages whose delete got a 200 reply. Each of those is also removed locally with
     * item.delete(). A null array returns null, and an empty array returns an empty list at once.
     */
    public List<TbAlarmMessage> deleteMessage(@Nullable TbAlarmMessage... alarmMessages) {
        if (alarmMessages == null) {
            return null;
        }
        // One count per message, so any mix of replies, failures and timeouts ends the wait once
        // all have arrived.
        final CountDownLatch latch = new CountDownLatch(alarmMessages.length);

        // Synchronized because callbacks for different requests may add to it concurrently.
        final List<TbAlarmMessage> deleteMessage = Collections.synchronizedList(new LinkedList<TbAlarmMessage>());
        for (final TbAlarmMessage item : alarmMessages) {
            IOTRequestHelper<Object> helper = new IOTRequestHelper<>();
            MessageRequestDTO messageRequestDTO = new MessageRequestDTO();

            messageRequestDTO.setId(item.getId());
            messageRequestDTO.setType("MESSAGE");
            DeleteMessageRecordRequestInfo deleteMessageRecordRequestInfo = new DeleteMessageRecordRequestInfo();
            deleteMessageRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
            helper.setRequestInfo(deleteMessageRecordRequestInfo)
                    .send(new IOTCallback<DeleteMessageRecordRequestInfo, Object>() {
                        @Override
                        public void onResponse(IOTRequest<DeleteMessageRecordRequestInfo> request, IOTResponse<Object> response) {
                            MLog.d(TAG, "onResponse: ");
                            if (response.getCode() == 200) {
                                item.delete();
                                deleteMessage.add(item);
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onFailed(IOTRequest<DeleteMessageRecordRequestInfo> request, Exception error) {
                            MLog.d(TAG, "onFailed: ");
                            latch.countDown();
                        }

                        @Override
                        public Class<Object> getDataType() {
                            return Object.class;
                        }

                        @Override
                        public void onTimeout(IOTRequest<DeleteMessageRecordRequestInfo> request) {
                            MLog.d(TAG, "onTimeout: ");
                            latch.countDown();
                        }

                        @Override
                        public boolean isPostToMainThread() {
                            return true;
                        }
                    });
        }
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // After the 10-second wait the list holds only the deletions answered so far. Later
        // answers still delete their row, but they are not added to the copy that is
        // returned.
        return new ArrayList<>(deleteMessage);
    }

    /**
     * Asks the service to delete all device messages and parks the caller until a callback unparks
     * it. On a 200 reply every local message row is deleted. The returned flag is set in
     * onResponse whatever the code, so it reports that the service answered; failure and timeout
     * return false.
     */
    public boolean deleteAllMessage() {
        final Thread thread = Thread.currentThread();
        final AtomicBoolean success = new AtomicBoolean(false);

        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();

        messageRequestDTO.setType("MESSAGE");
        messageRequestDTO.setMessageType("device");

        IOTRequestHelper<Object> helper = new IOTRequestHelper<>();
        DeleteMessageRecordRequestInfo deleteMessageRecordRequestInfo = new DeleteMessageRecordRequestInfo();
        deleteMessageRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
        helper.setRequestInfo(deleteMessageRecordRequestInfo)
                .send(new IOTCallback<DeleteMessageRecordRequestInfo, Object>() {
                    @Override
                    public void onResponse(IOTRequest<DeleteMessageRecordRequestInfo> request, IOTResponse<Object> response) {
                        if (response.getCode() == 200) {
                            App.getInstance().getUserInfo();
                            // Clears the whole local message table, not only rows tied to one
                            // device or user.
                            daoSession.getTbAlarmMessageDao().deleteAll();
                        }
                        success.set(true);
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public void onFailed(IOTRequest<DeleteMessageRecordRequestInfo> request, Exception exception) {
                        MLog.d(TAG, "onFailed: ");
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public Class<Object> getDataType() {
                        return Object.class;
                    }

                    @Override
                    public void onTimeout(IOTRequest<DeleteMessageRecordRequestInfo> request) {
                        MLog.d(TAG, "onTimeout: ");
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }
                });
        // If the reply came first, the permit left by unpark lets park return at once, and success
        // already holds its value.
        LockSupport.park();
        return success.get();
    }

    /**
     * Two-phase sync for a time window. It first asks the service how many device messages fall in
     * the window, then, in the count callback, sends one page request per 100 records and holds
     * that callback thread on the latch for up to a minute until every page callback counts down.
     * Pass -1 for either bound to leave it open.
     */
    public void requestMessageData(final long startTime, final long endTime) {
        MLog.d(TAG, "requestMessageData: ");
        // The latch check stops a new sync while pages are outstanding, and the flag covers the
        // gap between sending the count request and creating the latch. Once both pass, the flag
        // is set, and each callback below clears it.
        if((countDownLatch!=null&&countDownLatch.getCount()>0)||!requestInFlight.compareAndSet(false, true)){
            return;
        }
        IOTRequestHelper<MessageRecordCountResponse> requestHelper = new IOTRequestHelper<>();
        MessageRecordCountRequestInfo messageRecordCountRequestInfo = new MessageRecordCountRequestInfo();
        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        messageRequestDTO.setMessageType("device");
        messageRequestDTO.setType("MESSAGE");
        // -1 becomes null so the DTO carries no start bound. Any other value, including 0, is sent
        // as given.
        messageRequestDTO.setStartCreateTime(startTime == INVALID_VALUE ? null : startTime);
        messageRequestDTO.setEndCreateTime(endTime == INVALID_VALUE ? null : endTime);
        messageRecordCountRequestInfo.setMessageRequestDTO(messageRequestDTO);
        requestHelper.setRequestInfo(messageRecordCountRequestInfo).send(new IOTCallback<MessageRecordCountRequestInfo, MessageRecordCountResponse>() {


            @Override
            public void onResponse(IOTRequest<MessageRecordCountRequestInfo> request, IOTResponse<MessageRecordCountResponse> response) {
                // Stays 0 on a non-200 reply or a null or zero count, so observers then get
                // onLoadFinish(0) without onStartLoadPage.
                int pageNum = 0;
                if (response.getCode() == 200) {
                    MessageRecordCountResponse messageRecordCountResponse = response.getData();
                    Integer deviceCount = messageRecordCountResponse.getDevice();
                    if (deviceCount != null && deviceCount != 0) {
                        // Integer division plus one: 99 gives 1 page, 100 gives 2, and 250 gives
                        // 3. Zero was excluded above.
                        pageNum = deviceCount / PAGE_SIZE + 1;
                        // Assigned before any page request, so each page callback counts down this
                        // latch. A page callback reads the field when it runs, not when it was
                        // sent.
                        countDownLatch = new CountDownLatch(pageNum);
                        if (dataObservers != null) {
                            for (DataObserver observer : dataObservers) {
                                observer.onStartLoadPage(pageNum);
                            }
                        }
                        // Page numbers start at 1. All pages are sent at once, so their replies
                        // may arrive in any order.
                        for (int pageNo = 1; pageNo <= pageNum; pageNo++) {
                            requestPagingData(pageNo, PAGE_SIZE, startTime, endTime);
                        }
                        try {
                            // Blocks this response thread for at most a minute. After that,
                            // onLoadFinish fires even if pages are still outstanding, while
                            // isLoadingData and the guard above still report a load until the
                            // latch reaches zero.
                            countDownLatch.await(1, TimeUnit.MINUTES);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared before observers are told, so an observer may start the next sync from
                // onLoadFinish once the latch is at zero.
                requestInFlight.set(false);
                if (dataObservers != null) {
                    for (DataObserver observer : dataObservers) {
                        observer.onLoadFinish(pageNum);
                    }
                }
            }

            @Override
            public void onFailed(IOTRequest<MessageRecordCountRequestInfo> request, Exception error) {
                MLog.d(TAG, "onFailed: requestMessageData failed:" + error.getLocalizedMessage());
                // Failure and timeout clear the flag but send no onLoadFinish to observers.
                requestInFlight.set(false);
            }

            @Override
            public Class<MessageRecordCountResponse> getDataType() {
                return MessageRecordCountResponse.class;
            }

            @Override
            public void onTimeout(IOTRequest<MessageRecordCountRequestInfo> request) {
                MLog.d(TAG, "onTimeout: ");
                requestInFlight.set(false);
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
    }

    /**
     * Fetches one page of the window and upserts each record as a TbAlarmMessage stamped with the
     * current user id, or null when there is no user. countDownLatch must already be set when this
     * is called, because every outcome, including failure and timeout, counts it down once so the
     * waiting count callback can finish.
     */
    private void requestPagingData(final int pageNo, final int pageSize, final long startTime, final long endTime) {

        MLog.d(TAG, "requestPagingData: ");
        IOTRequestHelper<MessageRecordListResponse> messageRecordListResponseIOTRequestHelper = new IOTRequestHelper<>();
        QueryMessageRecordRequestInfo queryMessageRecordRequestInfo = new QueryMessageRecordRequestInfo();
        MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
        messageRequestDTO.setPageNo(pageNo);
        messageRequestDTO.setPageSize(PAGE_SIZE);
        messageRequestDTO.setAppKey("YOUR_APP_KEY");
        messageRequestDTO.setTarget("ACCOUNT");
        messageRequestDTO.setMessageType("device");
        messageRequestDTO.setType("MESSAGE");
        // Scopes the query to the IoT identity held by the credential manager for this app.
        messageRequestDTO.setTargetValue(IoTCredentialManageImpl.getInstance(App.getInstance()).getIoTIdentity());
        messageRequestDTO.setStartCreateTime(startTime == INVALID_VALUE ? null : startTime);
        messageRequestDTO.setEndCreateTime(endTime == INVALID_VALUE ? null : endTime);
        queryMessageRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
        messageRecordListResponseIOTRequestHelper.setRequestInfo(queryMessageRecordRequestInfo)
                .send(new IOTCallback<QueryMessageRecordRequestInfo, MessageRecordListResponse>() {


                    @Override
                    public void onResponse(IOTRequest<QueryMessageRecordRequestInfo> request, IOTResponse<MessageRecordListResponse> response) {
                        // Only a 200 reply stores records or notifies observers. Other codes fall
                        // through to the count-down alone.
                        if (response.getCode() == 200) {
                            MessageRecordListResponse messageRecordListResponse = response.getData();
                            List<AlarmMessageRecord> toastMessageRecords = messageRecordListResponse.getRecordList();
                            for (AlarmMessageRecord record : toastMessageRecords) {
                                UserInfo2 userInfo = App.getInstance().getUserInfo();
                                TbAlarmMessageDao tbAlarmMessageDao = daoSession.getTbAlarmMessageDao();
                                TbAlarmMessage tbAlarmMessage = new TbAlarmMessage(record);
                                // userId comes from the user info at the moment each record is
                                // stored, not from when the sync started.
                                tbAlarmMessage.setUserId(userInfo == null ? null : userInfo.getId());
                                // insertOrReplace replaces any row with the same primary key
                                // rather than failing, so fetching a page again overwrites stored
                                // rows.
                                tbAlarmMessageDao.insertOrReplace(tbAlarmMessage);
                            }
                            // Observers hear only about pages that came back with 200. Failed
                            // pages only count down.
                            for (DataObserver observer : dataObservers) {
                                if (observer != null) {
                                    observer.onPageLoaded(pageNo);
                                }
                            }
                        }
                        // Must run on every path of this callback. A missing count-down would hold
                        // the count callback for the full minute.
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailed(IOTRequest<QueryMessageRecordRequestInfo> request, Exception error) {
                        MLog.d(TAG, "onFailed: page = " + pageNo + ",error = " + error);
                        countDownLatch.countDown();
                    }

                    @Override
                    public Class<MessageRecordListResponse> getDataType() {
                        return MessageRecordListResponse.class;
                    }

                    @Override
                    public void onTimeout(IOTRequest<QueryMessageRecordRequestInfo> request) {
                        MLog.d(TAG, "onFailed:request timeout, page = " + pageNo);
                        countDownLatch.countDown();
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }
                });

    }

    /**
     * Fetches the pictures of one alarm event by device id and event id, and stores each one with
     * an expiry taken from its URL. It returns before the reply and gives no result, so callers
     * read the picture table later. Errors and timeouts are only logged.
     */
    public void requestPictureByMessageInfo(TbAlarmMessage tbAlarmMessage) {
        MLog.d(TAG, "requestPictureByMessageInfo: ");
        IOTRequestHelper<PictureList> helper = new IOTRequestHelper<>();
        GetPicturesByEventRequest payload = new GetPicturesByEventRequest();

        payload.setIotId(tbAlarmMessage.getIotId());
        payload.addEventId(tbAlarmMessage.getEventId());
        helper.setRequestInfo(payload)
                .send(new IOTCallback<GetPicturesByEventRequest, PictureList>() {
                    @Override
                    public void onResponse(IOTRequest<GetPicturesByEventRequest> request, IOTResponse<PictureList> response) {
                        if (response.getCode() == 200) {
                            PictureList pictureList = response.getData();
                            List<TbAlarmPicture> alarmPictures = pictureList.getPictureList();
                            // A null or empty list stores nothing but still reaches the log line
                            // below.
                            if (alarmPictures != null && !alarmPictures.isEmpty()) {
                                TbAlarmPictureDao tbAlarmPictureDao = daoSession.getTbAlarmPictureDao();
                                for (TbAlarmPicture tbAlarmPicture : alarmPictures) {
                                    String picUrl = tbAlarmPicture.getPicUrl();
                                    // Expiry is the Expires query parameter of the picture URL
                                    // read as a number, so a URL ending in ?Expires=12345 gives
                                    // 12345. With no URL, or no such parameter, Long.MAX_VALUE
                                    // marks the picture as never expiring. A non-numeric value
                                    // makes Long.parseLong throw inside the callback.
                                    if(picUrl==null){
                                        tbAlarmPicture.setExpire(Long.MAX_VALUE);
                                    } else{
                                        String expire = Uri.parse(picUrl).getQueryParameter("Expires");
                                        if(expire!=null){
                                            tbAlarmPicture.setExpire(Long.parseLong(expire));
                                        } else {
                                            tbAlarmPicture.setExpire(Long.MAX_VALUE);
                                        }
                                    }

                                    // Replaces any stored picture with the same primary key, so
                                    // fetching the same event again refreshes the expiry.
                                    tbAlarmPictureDao.insertOrReplace(tbAlarmPicture);
                                }
                            }
                            MLog.d(TAG, "onResponse: " + pictureList);
                        } else {
                            MLog.w(TAG, "onResponse: retrieve picture info error : " + response.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(IOTRequest<GetPicturesByEventRequest> request, Exception error) {
                        MLog.w(TAG, "onResponse: retrieve picture info error :" + error);
                    }

                    @Override
                    public Class<PictureList> getDataType() {
                        return PictureList.class;
                    }

                    @Override
                    public void onTimeout(IOTRequest<GetPicturesByEventRequest> request) {
                        MLog.w(TAG, "onResponse: retrieve picture info time out");
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }
                });

    }

    /**
     * Counts local rows matching the same filters as loadAlarmMessage. Both time bounds are
     * inclusive, as SQL BETWEEN is.
     */
    public long getAlarmMessageCount(@Nullable List<Integer> alarmTypes, @Nullable  List<String> deviceIds, long startTime, long endTime) {
        return createQueryBuilder(alarmTypes, deviceIds, startTime, endTime).buildCount().forCurrentThread().count();
    }

    /**
     * Local-only count of rows whose isRead is 0. It does not contact the service.
     */
    public long getUnreadCount() {
        return daoSession.getTbAlarmMessageDao().queryBuilder().where(TbAlarmMessageDao.Properties.IsRead.eq(UNREAD))
                .buildCount().forCurrentThread().count();
    }

    /**
     * Builds a DailyCountDao over the session's database on each call and returns the rows whose
     * date text starts with the given prefix, using LIKE matching. Any % or _ inside the prefix
     * act as LIKE wildcards.
     */
    public List<DailyCount> getDayCountByMonth(String format) {
        Database db = daoSession.getDatabase();
        DaoConfig daoConfig = new DaoConfig(db, DailyCountDao.class);
        DailyCountDao dailyCountDao = new DailyCountDao(daoConfig);
        QueryBuilder<DailyCount> queryBuilder = dailyCountDao.queryBuilder()
                .where(DailyCountDao.Properties.Date.like(format + "%"));
        return queryBuilder.build().forCurrentThread().list();
    }

    /**
     * A null type or device list skips that filter. The time window is always applied with an
     * inclusive BETWEEN, so a startTime above endTime matches no rows.
     */
    private QueryBuilder<TbAlarmMessage> createQueryBuilder(List<Integer> alarmTypes, List<String> deviceIds, long startTime, long endTime) {
        QueryBuilder<TbAlarmMessage> queryBuilder = daoSession.getTbAlarmMessageDao().queryBuilder();
        if (alarmTypes != null) {
            queryBuilder.where(TbAlarmMessageDao.Properties.AlarmType.in(alarmTypes));
        }
        if (deviceIds != null) {
            queryBuilder.where(TbAlarmMessageDao.Properties.IotId.in(deviceIds));
        }
        // Each where() call adds a condition combined with AND, so the type, device and time
        // filters must all hold.
        queryBuilder.where(TbAlarmMessageDao.Properties.GmtCreate.between(startTime, endTime));
        return queryBuilder;
    }

    /**
     * True only while a created latch still has pages outstanding. It is false between sending the
     * count request and creating the latch, even though requestInFlight is then set.
     */
    public boolean isLoadingData() {
        return countDownLatch != null && countDownLatch.getCount() > 0;
    }

    /**
     * Returns the whole result newest first, with no paging.
     */
    public List<TbAlarmMessage> loadAlarmMessage(@Nullable List<Integer> alarmTypes, @Nullable List<String> deviceIds, final long startTime, final long endTime) {

        return createQueryBuilder(alarmTypes, deviceIds, startTime, endTime).orderDesc(TbAlarmMessageDao.Properties.GmtCreate)
                .build().forCurrentThread().list();
    }

    /**
     * Offset and limit apply after the newest-first ordering, so offset 0 with limit 20 gives the
     * 20 newest matching rows.
     */
    public List<TbAlarmMessage> loadAlarmMessage(@Nullable List<Integer> alarmTypes, @Nullable List<String> deviceIds, final long startTime, final long endTime, int offset, int limit) {

        return createQueryBuilder(alarmTypes, deviceIds, startTime, endTime)
                .offset(offset).limit(limit).orderDesc(TbAlarmMessageDao.Properties.GmtCreate)
                .build().forCurrentThread().list();
    }

    /**
     * Unlike the other overloads, empty lists are treated like null, time ranges are combined with
     * OR, and no time filter applies when no range survives cleanup. The caller's lists are
     * changed in place: null entries are removed, and ranges with a null bound are dropped.
     */
    public List<TbAlarmMessage> loadAlarmMessage(@Nullable List<Integer> alarmTypes, @Nullable List<String> deviceIds, @Nullable List<Pair<Long, Long>> orWhereTime) {
        MLog.d(TAG, "loadAlarmMessage: ");
        QueryBuilder<TbAlarmMessage> queryBuilder = daoSession.getTbAlarmMessageDao().queryBuilder();
        if (alarmTypes != null && !alarmTypes.isEmpty()) {
            // Removes null entries from the caller's list, so the list must support removal.
            alarmTypes.removeAll(Collections.singleton(null));
            queryBuilder.where(TbAlarmMessageDao.Properties.AlarmType.in(alarmTypes));
        }
        if (deviceIds != null && !deviceIds.isEmpty()) {
            deviceIds.removeAll(Collections.singleton(null));
            queryBuilder.where(TbAlarmMessageDao.Properties.IotId.in(deviceIds));
        }
        if (orWhereTime != null) {
            orWhereTime.removeAll(Collections.singleton(null));
            if (!orWhereTime.isEmpty()) {
                Iterator<Pair<Long, Long>> iterator = orWhereTime.iterator();
                // Second pass drops pairs with a null start or end, which BETWEEN cannot take.
                while (iterator.hasNext()) {
                    Pair<Long, Long> item = iterator.next();
                    if (item.first == null || item.second == null) {
                        iterator.remove();
                    }
                }
                // Checked again because the second pass may have removed every range.
                if (!orWhereTime.isEmpty()) {
                    final int size = orWhereTime.size();
                    WhereCondition beginWhere = TbAlarmMessageDao.Properties.GmtCreate.between(orWhereTime.get(0).first, orWhereTime.get(0).second);
                    // greenDAO's or() takes two conditions plus a varargs rest, so the first two
                    // ranges are passed apart from the others. Ranges [a,b], [c,d] and [e,f]
                    // become gmtCreate BETWEEN a AND b OR BETWEEN c AND d OR BETWEEN e AND f.
                    if (size > 1) {
                        WhereCondition where2 = TbAlarmMessageDao.Properties.GmtCreate.between(orWhereTime.get(1).first, orWhereTime.get(1).second);
                        List<WhereCondition> other = new ArrayList<>();
                        for (int i = 2; i < size; i++) {
                            final WhereCondition item = TbAlarmMessageDao.Properties.GmtCreate.between(orWhereTime.get(i).first, orWhereTime.get(i).second);
                            other.add(item);
                        }
                        queryBuilder.where(queryBuilder.or(beginWhere, where2, other.toArray(new WhereCondition[0])));
                    } else {
                        // A single range is applied directly, because or() needs at least two
                        // conditions.
                        queryBuilder.where(beginWhere);
                    }
                }
            }
        }
        return queryBuilder.orderDesc(TbAlarmMessageDao.Properties.GmtCreate)
                .build().forCurrentThread().list();
    }

    /**
     * Adding the same observer twice keeps one entry. It receives events for every sync until it
     * is unregistered.
     */
    public void registerObserver(DataObserver dataObserver) {
        dataObservers.add(dataObserver);
    }

    public void unregisterObserver(DataObserver dataObserver) {
        dataObservers.remove(dataObserver);
    }

    /**
     * Callbacks for one sync: onStartLoadPage with the page count, onPageLoaded with each page
     * number stored after a 200 reply, then onLoadFinish with the page count, or 0 when nothing
     * was paged.
     */
    interface DataObserver {
        void onStartLoadPage(int pageNum);
        void onPageLoaded(int pageNum);
        void onLoadFinish(int pageNum);
    }


    /**
     * Runnable form of one page fetch that blocks its own thread until the reply, failure or
     * timeout arrives, for at most 60 seconds. It writes through the manager's session and
     * notifies the manager's observers as requestPagingData does, but it touches no latch.
     */
    public static class LoadPageTask implements Runnable {

        private int pageNo;
        private int pageSize;
        private long startTime;
        private long endTime;
        /**
         * Resolved when the task is built, which also builds the manager if it does not exist yet.
         */
        private AlarmMessageManager manager = AlarmMessageManager.getInstance();
        /**
         * Guarded by this task's monitor and set by every callback. Checking it under the lock
         * covers a callback that fires before run() reaches wait.
         */
        private boolean done;

        public LoadPageTask(int pageNo, int pageSize, long startTime, long endTime) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.startTime = startTime;
            this.endTime = endTime;
        }


        @Override
        public void run() {
            MLog.d(TAG, "run LoadPageTask: pageNo = " + pageNo + ",pageSize = " + pageSize+",startTime = "+startTime+",endTime = "+endTime);
            IOTRequestHelper<MessageRecordListResponse> messageRecordListResponseIOTRequestHelper = new IOTRequestHelper<>();
            QueryMessageRecordRequestInfo queryMessageRecordRequestInfo = new QueryMessageRecordRequestInfo();
            MessageRequestDTO messageRequestDTO = new MessageRequestDTO();
            messageRequestDTO.setPageNo(pageNo);
            messageRequestDTO.setPageSize(PAGE_SIZE);
            messageRequestDTO.setAppKey("YOUR_APP_KEY");
            messageRequestDTO.setTarget("ACCOUNT");
            messageRequestDTO.setMessageType("device");
            messageRequestDTO.setType("MESSAGE");
            messageRequestDTO.setTargetValue(IoTCredentialManageImpl.getInstance(App.getInstance()).getIoTIdentity());
            messageRequestDTO.setStartCreateTime(startTime == INVALID_VALUE ? null : startTime);
            messageRequestDTO.setEndCreateTime(endTime == INVALID_VALUE ? null : endTime);
            queryMessageRecordRequestInfo.setMessageRequestDTO(messageRequestDTO);
            messageRecordListResponseIOTRequestHelper.setRequestInfo(queryMessageRecordRequestInfo)
                    .send(new IOTCallback<QueryMessageRecordRequestInfo, MessageRecordListResponse>() {


                        @Override
                        public void onResponse(IOTRequest<QueryMessageRecordRequestInfo> request, IOTResponse<MessageRecordListResponse> response) {
                            if (response.getCode() == 200) {
                                MessageRecordListResponse messageRecordListResponse = response.getData();
                                List<AlarmMessageRecord> toastMessageRecords = messageRecordListResponse.getRecordList();
                                for (AlarmMessageRecord record : toastMessageRecords) {
                                    UserInfo2 userInfo = App.getInstance().getUserInfo();
                                    TbAlarmMessageDao tbAlarmMessageDao = manager.daoSession.getTbAlarmMessageDao();
                                    TbAlarmMessage tbAlarmMessage = new TbAlarmMessage(record);
                                    tbAlarmMessage.setUserId(userInfo == null ? null : userInfo.getId());
                                    tbAlarmMessageDao.insertOrReplace(tbAlarmMessage);
                                }
                                for (DataObserver observer : manager.dataObservers) {
                                    if (observer != null) {
                                        observer.onPageLoaded(pageNo);
                                    }
                                }
                            }
                            // Sets done and wakes the waiting run() under the same lock it is
                            // checked under, so the notify cannot slip between the check and the
                            // wait.
                            synchronized (LoadPageTask.this) {
                                done = true;
                                LoadPageTask.this.notifyAll();
                            }
                        }

                        @Override
                        public void onFailed(IOTRequest<QueryMessageRecordRequestInfo> request, Exception error) {
                            MLog.d(TAG, "onFailed: page = " + pageNo + ",error = " + error);
                            synchronized (LoadPageTask.this) {
                                done = true;
                                LoadPageTask.this.notifyAll();
                            }
                        }

                        @Override
                        public Class<MessageRecordListResponse> getDataType() {
                            return MessageRecordListResponse.class;
                        }

                        @Override
                        public void onTimeout(IOTRequest<QueryMessageRecordRequestInfo> request) {
                            MLog.d(TAG, "onFailed:request timeout, page = " + pageNo);
                            synchronized (LoadPageTask.this) {
                                done = true;
                                LoadPageTask.this.notifyAll();
                            }
                        }

                        @Override
                        public boolean isPostToMainThread() {
                            return false;
                        }
                    });

            synchronized (this) {
                try {
                    // The wait ends on notify, after 60 seconds, or on a spurious wakeup. An
                    // interrupt is printed and the task returns without retrying.
                    if (!done) {
                        wait(60 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
