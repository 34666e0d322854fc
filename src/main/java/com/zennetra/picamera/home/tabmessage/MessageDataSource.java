/*
 * Keeps a paged list of alarm messages behind a RecyclerView adapter. It fetches pages from the
 * IoT message service, and it applies deletes, read marks and selection to the local lists. A
 * reset or refresh clears the lists, bumps the generation and calls loadMessages. After that,
 * getItem2 calls prefetchIfNeeded, which asks for the next page once the requested index comes
 * within loadThreshold of the end of the snapshot. Each page is grouped by day into messagesByDate
 * and then passed to pageCallback, which on the main thread drops duplicates, appends to messages,
 * copies the snapshot and notifies the adapter and listener. workerState and generation change
 * under lock, so only one page query runs at a time and results of a superseded query are dropped.
 */
package com.zennetra.picamera.home.tabmessage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.model.AlarmMessage;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.iotrequest.message.BatchDeleteRequest;
import com.zennetra.picamera.iotrequest.message.DeleteByIotIdRequest;
import com.zennetra.picamera.iotrequest.message.DeleteMessageRequest;
import com.zennetra.picamera.iotrequest.message.MarkReadRequest;
import com.zennetra.picamera.iotrequest.message.MessageBody;
import com.zennetra.picamera.iotrequest.message.QueryMessagesRequest;
import com.zennetra.picamera.iotresponse.message.AlarmMessagePage;
import com.zennetra.picamera.iotresponse.message.AlarmPushMessage;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class MessageDataSource {
    private static final String TAG = "MessageDataSource";
    /**
     * Guards workerState and the generation checks in the query paths and in dropPendingQueries.
     */
    private final Object lock = new Object();
    /**
     * Passed as the op argument of Listener.onActionResult, so the listener can tell a delete
     * result from a read-mark result.
     */
    public static final String ACTION_DELETE = "DELETE";
    public static final String ACTION_MARK = "MARK";
    /**
     * Applied to the page query, deleteByIotId and markRead. The single and batch delete requests
     * set no timeout, so they use the helper's default.
     */
    public static final int TIMEOUT_MS = 10000;
    /**
     * Positions sent to listCallback are indexes into this list. getItem2 and getCount read from
     * it while it is non-null.
     */
    private List<AlarmMessage> messages;//列表全量数据源
    /**
     * Keys are day strings formatted from gmtCreate with the device's default locale. Each day
     * list holds the same AlarmMessage objects as messages, in load order.
     */
    private Map<String,List<AlarmMessage>> messagesByDate;
    /**
     * Copy of messages taken after each change. The delete diffs use it as the old list, and
     * markRead and markItemRead use it to find the row index.
     */
    private List<AlarmMessage> snapshot;
    /**
     * A shallow copy of messagesByDate, so the day lists are shared and removals from them show
     * here too. New dates only appear after the next copy.
     */
    private Map<String,List<AlarmMessage>> groupSnapshot;
    /**
     * Prefetch distance. A page is requested once the requested position plus this value passes
     * the snapshot size.
     */
    private int loadThreshold;
    private PageCallback pageCallback;
    /**
     * Set through setListener. Most result paths below call it on the main thread through
     * mainExecutor.
     */
    private Listener listener;
    /**
     * 0 requests the first page, null means no more pages and makes loadMessages a no-op. Volatile
     * because it is shared with the query callbacks.
     */
    private volatile Integer pageToken = 0;
    /**
     * IDLE lets loadMessages start a query and LOADING blocks it. The field is only written inside
     * synchronized (lock).
     */
    @State
    private int workerState = STATE_IDLE;
    /**
     * Bumped under lock on every reset, so results of an earlier query are ignored.
     */
    private volatile int generation;
    private DiffUtil.ItemCallback<AlarmMessage> itemCallback;
    /**
     * Wraps the adapter so that inserts, removals, changes and DiffUtil results reach the
     * RecyclerView directly.
     */
    private final ListUpdateCallback listCallback;
    /**
     * Posts each runnable to mainHandler, so listener and adapter calls made from response threads
     * run on the main thread.
     */
    private Executor mainExecutor;
    private Handler mainHandler;
    /**
     * Copied onto every newly loaded message, so a select-all also covers pages that arrive later.
     */
    private boolean selectAll;

    /**
     * Allowed values for workerState; the lint check only applies where the annotation is used.
     */
    @IntDef({STATE_IDLE,STATE_LOADING,STATE_DONE})
    @interface State {

    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_DONE = 2;

    /**
     * Limits onActionResult's op argument to the two action strings.
     */
    @StringDef({ACTION_DELETE,ACTION_MARK})
    @Retention(RetentionPolicy.SOURCE)
    @interface Op {}

    /**
     * Parameters of the page query. start and end are passed as the query's time window; reset
     * sets end to System.currentTimeMillis(), and start 0 marks the open-ended window that refresh
     * moves forward.
     */
    public static class LoadCondition{
        List<String> iotIds;
        long start;
        long end;
        int pageSize;

        @Override
        public String toString() {
            return "Condition{" +
                    "iotIds=" + iotIds +
                    ", start=" + start +
                    ", end=" + end +
                    ", pageSize=" + pageSize +
                    '}';
        }
    }
    private LoadCondition condition;


    /**
     * Receives one converted page, or null when the server response had no data list.
     */
    interface PageCallback{
        void onPageLoaded(List<AlarmMessage> loaded);
    }
    /**
     * The executor reads mainHandler only when execute runs, so assigning the handler after
     * creating the executor is fine.
     */
    public MessageDataSource(RecyclerView.Adapter adapter,DiffUtil.ItemCallback<AlarmMessage> callback){
        listCallback = new AdapterListUpdateCallback(adapter);
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                mainHandler.post(runnable);
            }
        };
        mainHandler = new Handler(Looper.getMainLooper());
        pageCallback = new PageCallback() {
            @Override
            public void onPageLoaded(final List<AlarmMessage> loaded) {
                // Generation is read when the page arrives and compared again on the main thread,
                // so a page that lands after a reset or refresh is dropped instead of appended to
                // the new list.
                final int gen = generation;
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        // With no data the listener is told that zero items were inserted at the
                        // current end. Nothing is added and the snapshot is left as it was.
                        if (loaded == null){
                            int count = getCount();
                            if (listener != null) {
                                listener.onInserted(count,0);
                            }
                            return;
                        }
                        // Inserted rows start at index 0 for a fresh list. After reset clears
                        // messages, getCount() is 0, so the first page is inserted from 0 here as
                        // well.
                        int lastAccessIndex = 0;
                        int count = loaded.size();
                        if(messages == null){
                            messages = loaded;
                        }else {
                            lastAccessIndex = getCount();
                            // A loaded message counts as a duplicate when an existing one has the
                            // same iotId and gmtCreate. Example: the list holds (A, 1000) and the
                            // page brings (A, 1000) and (B, 1000); only B is appended, count
                            // becomes 1 and the insert starts at the old size.
                            List<AlarmMessage> filterMessages = new ArrayList<>();
                            for(AlarmMessage msg:loaded){
                                boolean duplicated = false;
                                for(AlarmMessage old:messages){
                                    if(TextUtils.equals(old.getIotId(),msg.getIotId())
                                            && old.getGmtCreate() == msg.getGmtCreate()){
                                        duplicated = true;
                                        break;
                                    }
                                }
                                if(!duplicated){
                                    filterMessages.add(msg);
                                }
                            }
                            messages.addAll(filterMessages);
                            count = filterMessages.size();
                        }
                        // The snapshot is copied only after the append, so later diffs and index
                        // lookups see the rows the adapter has just been told about.
                        snapshot = new ArrayList<>(messages);
                        Log.d(TAG, "run: lastAccessIndex = " + lastAccessIndex + ",count = " + count);
                        // The adapter gets the inserted range first, and then the listener gets
                        // the same start and count.
                        listCallback.onInserted(lastAccessIndex,count);
                        if (listener != null) {
                            listener.onInserted(lastAccessIndex,count);
                        }
                    }
                });

            }
        };
        messagesByDate = new HashMap<>();
        messages = new ArrayList<>();
        itemCallback = callback;
        condition = new LoadCondition();
    }

    interface Listener{
        void onStart();
        void onFinished();
        void onInserted(int lastAccessIndex, int count);
        void onError2(int nextAccessIndex, String errMsg, int code);
        void onActionResult(boolean success,@Op String op,Object payload);
    }
    /**
     * 获取选中的消息
     * @return Selected message
     */
    List<AlarmMessage> getSelectedMessages(){
        List<AlarmMessage> safeList = new ArrayList<>();
        if (messages == null || messages.isEmpty()) {
            return safeList;
        }
        for (AlarmMessage msg : messages) {
            if(msg.isSelected()){
                safeList.add(msg);
            }
        }
        return safeList;
    }

    /**
     * Ids are compared as String.valueOf(getId()), the same form getSelectedIds produces. With
     * nothing to exclude, the messages list itself is returned rather than a copy.
     */
    private List<AlarmMessage> getMessagesExcluding(Set<String> excluding){
        List<AlarmMessage> safeOld = new ArrayList<>();
        if (messages == null || messages.isEmpty()) {
            return safeOld;
        }
        //没有需要排除的ID时直接返回整个列表
        if (excluding == null || excluding.isEmpty()) {
            return messages;
        }

        for (AlarmMessage msg:messages){
            if(!excluding.contains(String.valueOf(msg.getId()))){
                safeOld.add(msg);
            }
        }

        return safeOld;
    }

    /**
     * Example: with loadThreshold 5 and a snapshot of 20 rows, position 15 gives 20 > 20, which is
     * false, while position 16 gives 21 > 20 and starts a load. Repeated calls are cheap because
     * loadMessages returns early while a query is running or no pages remain. snapshot must
     * already be set.
     */
    private void prefetchIfNeeded(int pos){
        if(pos + loadThreshold > snapshot.size()){
            loadMessages();
        }
    }

    /**
     * Starts one page query for condition from pageToken. The state check and set share one lock
     * block so two callers cannot both start a request. Listener calls from the callbacks are
     * posted to the main thread.
     */
    private void loadMessages(){
        Logger.debug(TAG,"loadMessage: load condition = " + condition);
        // A null token means the last page was reached, so no request is built.
        if(pageToken == null){
            Logger.debug(TAG,"loadMessage: token = null");
            return;
        }
        Logger.debug(TAG,"loadMessage:  token = " + pageToken);
        final int loadGen;
        synchronized (lock){
            if(workerState != STATE_IDLE){
                Logger.debug(TAG,"loadMessage: workerState = " + workerState);
                return;
            }
            workerState = STATE_LOADING;
            // The generation is captured in the same lock block as the state change, so every
            // callback can tell whether a reset happened while the request was in flight.
            loadGen = generation;
        }
        IoTRequestHelper<QueryMessagesRequest> helper = new IoTRequestHelper<>();
        QueryMessagesRequest request = new QueryMessagesRequest();
        request.setStartTime(condition.start);
        request.setEndTime(condition.end);
        request.setIotIdList(condition.iotIds);
        request.setNextToken(pageToken);
        request.setPageSize(condition.pageSize);
        // Every page query asks only for NOTICE messages of the device message type.
        request.setType("NOTICE");
        request.setMessageType("device");
        helper.setRequestInfo(request).setTimeout(TIMEOUT_MS).send(new ResponseCallback<QueryMessagesRequest,AlarmMessagePage>(){

            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<AlarmMessagePage> getDataType() {
                return AlarmMessagePage.class;
            }

            @Override
            public void onTimeout(ApiRequest<QueryMessagesRequest> request) {
                // The state is returned to IDLE only when no reset happened since the request
                // started. After a reset, dropPendingQueries has already set IDLE and a newer
                // query may be LOADING, so clearing it here would let a second query start.
                synchronized (lock){
                    Logger.debug(TAG,"onResponse: workerState = " + workerState);
                    if(loadGen == generation){
                        workerState = STATE_IDLE;
                    }
                }
                if(listener != null){
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The current token is passed as the next access index, so a retry
                            // starts from the same page.
                            listener.onError2(pageToken, App.getInstance().getString(R.string.time_out),-1);
                        }
                    });

                }
            }

            @Override
            public void onSuccess3(ApiRequest<QueryMessagesRequest> request, IoTResponse2<AlarmMessagePage> response) {
                // A stale result returns before any list or token is touched, and workerState is
                // left to the newer query.
                synchronized (lock){
                    if(loadGen != generation){
                        return;
                    }
                }
                if (response.getCode() == 200) {
                    AlarmMessagePage page = response.getData();
                    List<AlarmPushMessage> data = page.getData();
                    if (data != null) {
                        List<AlarmMessage> messageList = new ArrayList<>();
                        // A new SimpleDateFormat is made for each response because that class is
                        // not thread-safe.
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        for (AlarmPushMessage alarmMessage : data) {
                            AlarmMessage alarm = new AlarmMessage(alarmMessage);
                            // New messages take the current select-all flag so that they match
                            // rows already shown.
                            alarm.setSelected(selectAll);
                            messageList.add(alarm);
                            // The formatted day is stored on the message as extra data. Deletes
                            // and isFirstInGroup later use it to find the message's day list.
                            String date = sdf.format(alarmMessage.getGmtCreate());
                            alarm.setExtraData(date);
                            List<AlarmMessage> daliyMessages = messagesByDate.get(date);
                            if (daliyMessages == null) {
                                daliyMessages = new ArrayList<>();
                                messagesByDate.put(date,daliyMessages);
                            }
                            daliyMessages.add(alarm);

                        }
                        // Re-copied after every page, so findMessage and isFirstInGroup see the
                        // day keys added by this page.
                        groupSnapshot = new HashMap<>(messagesByDate);
                        pageToken = page.getNextToken();
                        // A next token of 0 from the server means the last page was returned.
                        if(pageToken == 0){
                            //置为空表示已无更多数据，之后不再请求
                            pageToken = null;
                        }
                        pageCallback.onPageLoaded(messageList);
                    }else {
                        // No data list also ends paging; the null page triggers the zero-count
                        // insert in pageCallback.
                        pageToken = null;
                        pageCallback.onPageLoaded(null);
                    }
                }else if(listener != null){
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "ERROR:" + response.getLocalizedMsg());
                            listener.onError2(pageToken,response.getLocalizedMsg(), response.getCode());
                        }
                    });
                }
                // Reached after both a 200 and a non-200 response of the current generation. This
                // frees the worker for the next prefetch.
                synchronized (lock){
                    workerState = STATE_IDLE;
                    Logger.debug(TAG,"onResponse: workerState = " + workerState);
                }

            }

            @Override
            public void onFailure2(ApiRequest<QueryMessagesRequest> request, Exception e) {
                // Follows the same generation rule as onTimeout, and then reports a generic
                // request error with code -2.
                synchronized (lock){
                    Logger.debug(TAG,"onResponse: workerState = " + workerState);
                    if(loadGen == generation){
                        workerState = STATE_IDLE;
                    }
                }
                Logger.error(TAG,"loadMessage onFailed:"+e.toString());
                if(listener != null){
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError2(pageToken,App.getInstance().getString(R.string.request_error),-2);
                        }
                    });
                }

            }
        });
    }

    /**
     * Reads from messages and may trigger a prefetch for the given index. When messages is null it
     * falls back to snapshot, and when both are null it throws.
     */
    public AlarmMessage getItem2(int index){
        List<AlarmMessage> innerSnapshot;
        if(messages == null){
            if(snapshot == null){
                throw new IndexOutOfBoundsException(
                        "Item count is zero, getItem() call is invalid");
            }else {
                innerSnapshot = snapshot;
            }

        }else {
            prefetchIfNeeded(index);
            innerSnapshot = messages;
        }
        return innerSnapshot.get(index);
    }

    /**
     * Looks up a message by day key and id in groupSnapshot. It returns null when there is no
     * snapshot yet, the day is missing or empty, or no message in that day has the id.
     */
    public AlarmMessage findMessage(String dateKey, long id){
        if(groupSnapshot == null){
            return null;
        }
        List<AlarmMessage> dataList = groupSnapshot.get(dateKey);
        if(dataList == null || dataList.isEmpty()){
            Logger.debug(TAG,"there isn't a group named of " + dateKey);
            return null;
        }
        for (AlarmMessage message:dataList){
            if(message.getId() == id){
                return message;
            }
        }
        Logger.debug(TAG,"no found special data");
        return null;

    }

    /**
     * Sends one batch delete and blocks the calling thread until a callback marks the value ready.
     * It returns true only when the response code was 200. Callbacks are not posted to the main
     * thread, and deleteSelected calls this on an io-scheduler thread.
     */
    private boolean deleteBatchOnce(List<String> list){
        if(list == null  || list.isEmpty()){
            Logger.warn(TAG,"deleteBatchMessagesOnce: list should not be empty.");
            return false;
        }
        final BlockingValue<Boolean> blocking = new BlockingValue<>();
        IoTRequestHelper<BatchDeleteRequest> helper = new IoTRequestHelper<>();
        BatchDeleteRequest request = new BatchDeleteRequest();
        request.setMessageIds(list);
        helper.setRequestInfo(request).send(new ResponseCallback<BatchDeleteRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<BatchDeleteRequest> request) {
                // Timeout and failure store false. A non-200 response stores nothing, which
                // Boolean.TRUE.equals also treats as false.
                blocking.setValue(false);
                blocking.setReady(true);
                blocking.signalAll();
            }

            @Override
            public void onSuccess3(ApiRequest<BatchDeleteRequest> request, IoTResponse2<Object> response) {
                boolean success = response.getCode() == 200;
                if (success) {
                    blocking.setValue(true);
                }
                blocking.setReady(true);
                blocking.signalAll();

            }

            @Override
            public void onFailure2(ApiRequest<BatchDeleteRequest> request, Exception e) {
                blocking.setValue(false);
                blocking.setReady(true);
                blocking.signalAll();
            }
        });
        // Waiting is skipped when a callback has already stored a value before this point.
        if(blocking.getValue() == null){
            blocking.await();
        }
        return Boolean.TRUE.equals(blocking.getValue());

    }

    /**
     * Deletes the selected messages on the server in batches on an io thread, then removes the
     * deleted ones locally on the main thread. It diffs snapshot against the new list, reports the
     * change in unread count and may load more rows. It returns at once when nothing is selected.
     */
    public void deleteSelected(){
        final List<String> selectedIotIds = getSelectedIds();
        if(selectedIotIds.isEmpty()){
            Logger.info(TAG,"deleteBatchMessages: has no selected item.");
            return;
        }
        Single.create(new SingleOnSubscribe<Set<String>>() {
            @Override
            public void subscribe(SingleEmitter<Set<String>> emitter) throws Exception {
                int allSize = selectedIotIds.size();
                int batchSize = 100;
                int startIndex = 0;
                int endIndex = batchSize;
                //一次最多删除100条，超过的分批删除
                int pageTotal = (int) Math.ceil((float)allSize/batchSize);
                Set<String> deletedIotIdMap = new HashSet<>();
                Logger.info(TAG, String.format("subscribe() allSize:%s, pageTotal:%s", allSize, pageTotal));
                boolean success;
                for(int page = 0; page < pageTotal; page++){
                    Logger.info(TAG, String.format("subscribe() page:%s, startIndex:%s", page, startIndex));
                    // subList is a view of selectedIotIds. The list is not changed while the loop
                    // runs, so the view stays valid.
                    List<String> subList = selectedIotIds.subList(startIndex, Math.min(endIndex, selectedIotIds.size()));
                    success = deleteBatchOnce(subList);
                    if(success){
                        Logger.info(TAG, "deleteBatchMessages success once time:" + page);
                        deletedIotIdMap.addAll(subList);
                    }else {
                        Logger.warn(TAG, "deleteBatchMessages failure, finish.");
                        // The first failed batch stops the loop. Ids from earlier successful
                        // batches are still emitted and removed locally.
                        break;
                    }
                    startIndex += batchSize;
                    endIndex += batchSize;
                }
                // Partial results still arrive through onSuccess. onError is reached only if an
                // exception escapes subscribe.
                emitter.onSuccess(deletedIotIdMap);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Set<String>>(){

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Set<String> validIotIdList) {
                        //上游做了切割，这里不一定是全量删除,会存在中断的情况。
                        Logger.info(TAG,"onSuccess: empty:" + validIotIdList.isEmpty());
                        int unreadCount = 0;
                        // Only selected messages whose id was actually deleted are taken out of
                        // their day list. Messages from failed batches stay in both structures.
                        for(AlarmMessage msg:getSelectedMessages()){
                            if(!validIotIdList.contains(String.valueOf(msg.getId()))){
                                Logger.info(TAG,"onSuccess: not contain");
                                continue;
                            }
                            Logger.info(TAG,"onSuccess: contain, will remove");
                            String date = msg.getExtraData();
                            List<AlarmMessage> data = messagesByDate.get(date);
                            if(data != null){
                                data.remove(msg);
                            }
                        }
                        // The unread change is the drop in selected unread messages across the
                        // removal. Example: 3 selected unread before, and 1 left after because its
                        // batch failed, reports 2.
                        int onlyOneUnreadCount = countSelectedUnread();
                        messages = getMessagesExcluding(validIotIdList);
                        int onlyTwoUnreadCount = countSelectedUnread();
                        unreadCount = onlyOneUnreadCount - onlyTwoUnreadCount;
                        // The diff is computed on the main thread between the last snapshot and
                        // the filtered list, and the moves and removals are then sent to the
                        // adapter.
                        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                            @Override
                            public int getOldListSize() {
                                return snapshot.size();
                            }

                            @Override
                            public int getNewListSize() {
                                return messages.size();
                            }

                            @Override
                            public boolean areItemsTheSame(int oldPos, int newPos) {
                                AlarmMessage compareOne = snapshot.get(oldPos);
                                AlarmMessage compareTwo = messages.get(newPos);
                                if (compareOne == compareTwo) {
                                    return true;
                                }
                                if (compareOne == null || compareTwo == null) {
                                    return false;
                                }
                                // References are compared first, and then the adapter's
                                // ItemCallback decides for distinct non-null items.
                                return itemCallback.areItemsTheSame(compareOne, compareTwo);
                            }

                            @Override
                            public boolean areContentsTheSame(int oldPos, int newPos) {
                                AlarmMessage compareOne = snapshot.get(oldPos);
                                AlarmMessage compareTwo = messages.get(newPos);
                                if (compareOne == compareTwo) {
                                    return true;
                                }
                                if (compareOne == null || compareTwo == null) {
                                    return false;
                                }
                                return itemCallback.areContentsTheSame(compareOne, compareTwo);
                            }
                        });
                        // Nothing is dispatched when no batch succeeded, because in that case
                        // getMessagesExcluding returned the unchanged list.
                        boolean success = !validIotIdList.isEmpty();
                        if(success){
                            Logger.info(TAG,"deleteBatchMessages onSuccess: refresh list");
                            diffResult.dispatchUpdatesTo(listCallback);
                        }
                        // The snapshot is re-copied after the dispatch, so the next diff starts
                        // from what the adapter now shows.
                        snapshot = new ArrayList<>(messages);
                        listener.onActionResult(success,ACTION_DELETE,unreadCount);
                        listener.onFinished();
                        // With fewer than 20 rows left, paging restarts from the first page with
                        // the window ending now. Existing rows are kept, and the iotId/gmtCreate
                        // check in pageCallback drops re-fetched copies.
                        if(success && messages.size() < 20){
                            Logger.info(TAG,"deleteBatchMessages onSuccess: load another page");
                            pageToken = 0;
                            condition.end = System.currentTimeMillis();
                            loadMessages();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // observeOn already delivers onError on the main thread; the post only
                        // delays the listener calls to a later main-loop turn.
                        mainExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                listener.onActionResult(false,ACTION_DELETE,null);
                                listener.onFinished();
                            }
                        });

                    }
                });
    }
    /**
     * Delegates to deleteMessageRemote; a null message is ignored there.
     */
    public void deleteMessage(final AlarmMessage message){
        deleteMessageRemote(message);
    }

    /**
     * 删除消息
     *
     * @param message 消息
     */
    private void deleteMessageRemote(final AlarmMessage message) {
        if (message == null) {
            return;
        }
        if(listener != null){
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
        IoTRequestHelper<DeleteMessageRequest> helper = new IoTRequestHelper<>();
        MessageBody messageBody = new MessageBody();
        messageBody.setMessageId(message.getId());
        messageBody.setType("NOTICE");
        DeleteMessageRequest deleteMessageRequest = new DeleteMessageRequest();
        deleteMessageRequest.setBody(messageBody);
        helper.setRequestInfo(deleteMessageRequest).send(new ResponseCallback<DeleteMessageRequest, Object>() {

            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<DeleteMessageRequest> request) {
                Logger.debug(TAG, "onTimeout: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The unread change is 1 when the message was unread and 0 otherwise, and
                        // the same value is passed on failure.
                        int unreadChangedCount = message.getRead() == 0 ? 1 : 0;
                        listener.onActionResult(false,ACTION_DELETE,unreadChangedCount);
                        listener.onFinished();
                    }
                });
            }

            @Override
            public void onSuccess3(ApiRequest<DeleteMessageRequest> deleteMessageRequestApiRequest, IoTResponse2<Object> response) {
                if (response.getCode() == 200) {
                    // Removal uses List.remove(Object), so it relies on AlarmMessage's equals,
                    // both in messages and in the day list.
                    messages.remove(message);
                    String date = message.getExtraData();
                    List<AlarmMessage> daliyMseeages = messagesByDate.get(date);
                    if(daliyMseeages != null){
                        daliyMseeages.remove(message);
                    }
                    // Re-copied so the snapshot's keys follow the map after the removal; the day
                    // lists are shared either way.
                    groupSnapshot = new HashMap<>(messagesByDate);
                    if(pageToken != null){
                        pageToken--;
                    }

                    //修改列表数据
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                        @Override
                        public int getOldListSize() {
                            return snapshot.size();
                        }

                        @Override
                        public int getNewListSize() {
                            return messages.size();
                        }

                        @Override
                        public boolean areItemsTheSame(int oldPos, int newPos) {
                            AlarmMessage compareOne = snapshot.get(oldPos);
                            AlarmMessage compareTwo = messages.get(newPos);
                            if (compareOne == compareTwo) {
                                return true;
                            }
                            if (compareOne == null || compareTwo == null) {
                                return false;
                            }
                            return itemCallback.areItemsTheSame(compareOne, compareTwo);
                        }

                        @Override
                        public boolean areContentsTheSame(int oldPos, int newPos) {
                            AlarmMessage compareOne = snapshot.get(oldPos);
                            AlarmMessage compareTwo = messages.get(newPos);
                            if (compareOne == compareTwo) {
                                return true;
                            }
                            if (compareOne == null || compareTwo == null) {
                                return false;
                            }
                            return itemCallback.areContentsTheSame(compareOne, compareTwo);
                        }
                    });

                    // The snapshot is replaced right away while dispatch is posted. The DiffResult
                    // already holds the computed changes, so the later dispatch does not read the
                    // new snapshot.
                    snapshot = new ArrayList<>(messages);
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            diffResult.dispatchUpdatesTo(listCallback);
                            int unreadChangedCount = message.getRead() == 0 ? 1 : 0;
                            listener.onActionResult(true,ACTION_DELETE,unreadChangedCount);
                            listener.onFinished();
                        }
                    });
                }else {
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int unreadChangedCount = message.getRead() == 0 ? 1 : 0;
                            listener.onActionResult(false,ACTION_DELETE,unreadChangedCount);
                            listener.onFinished();
                        }
                    });

                }
            }

            @Override
            public void onFailure2(ApiRequest<DeleteMessageRequest> deleteMessageRequestApiRequest, Exception e) {
                Logger.debug(TAG, "onFailed: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int unreadChangedCount = message.getRead() == 0 ? 1 : 0;
                        listener.onActionResult(false,ACTION_DELETE,unreadChangedCount);
                        listener.onFinished();
                    }
                });
            }
        });
    }

    /**
     * Replaces the listener used by all later callbacks.
     */
    public void setListener(Listener listener){
        this.listener = listener;
    }


    /**
     * Changes only the device filter for the next query; nothing is reloaded.
     */
    public void setIotIds(List<String> list){
        condition.iotIds = list;
    }

    /**
     * Makes the results of an earlier query be ignored and lets a new query start.
     */
    private void dropPendingQueries(){
        synchronized (lock){
            // Returning to IDLE lets the following loadMessages run even while the dropped query
            // is still in flight.
            generation++;
            workerState = STATE_IDLE;
        }
    }

    /**
     * Starts over with an open window from 0 to now, a new page size and prefetch distance. It
     * clears the lists, tells the adapter all rows were removed and requests the first page.
     */
    public void reset(List<String> iotIds, int pageSize, int prefetchDistance){
        dropPendingQueries();
        pageToken = 0;
        condition.iotIds = iotIds;
        condition.pageSize = pageSize;
        condition.start = 0;
        condition.end = System.currentTimeMillis();
        loadThreshold = prefetchDistance;
        //刷新列表
        int count = messages.size();
        messages.clear();
        messagesByDate.clear();
        listCallback.onRemoved(0,count);
        loadMessages();
    }

    /**
     * Same as reset but with an explicit time window, which refresh then keeps because start is
     * non-zero.
     */
    public void resetWithRange(List<String> iotIds, long start, long end, int pageSize, int prefetchDistance){
        dropPendingQueries();
        pageToken = 0;
        condition.iotIds = iotIds;
        condition.pageSize = pageSize;
        condition.start = start;
        condition.end = end;
        loadThreshold = prefetchDistance;
        //刷新列表
        int count = messages.size();
        messages.clear();
        messagesByDate.clear();
        listCallback.onRemoved(0,count);
        loadMessages();
    }

    /**
     * Sends the delete for the given devices with the caller's callback. The local lists and
     * adapter are not changed here.
     */
    public void deleteByIotId(List<String> iotIds,ResponseCallback<DeleteByIotIdRequest,Object> callback){
        Logger.debug(TAG, "deleteMessageByIotId:" + iotIds);
        IoTRequestHelper<DeleteByIotIdRequest> helper = new IoTRequestHelper<>();
        DeleteByIotIdRequest request = new DeleteByIotIdRequest();
        request.setIotIdList(iotIds);
        helper.setRequestInfo(request).setTimeout(TIMEOUT_MS).send(callback);
    }

    /**
     * 全选
     *
     * @param selected 是否全选
     */
    public void selectAll(boolean selected) {
        selectAll = selected;
        if (messages != null && !messages.isEmpty()) {
            for (AlarmMessage message : messages) {
                message.setSelected(selected);
            }
        }else {
            Logger.info(TAG, String.format("markSelectAll selected:%s.But message list is empty.", selected));
        }
    }

    /**
     * Changes only the flag used for pages loaded later; loaded messages keep their selection.
     */
    public void setSelectAllFlag(boolean flag){
        selectAll = flag;
    }

    /**
     * Counts messages while that list exists and otherwise the snapshot. Returns 0 when both are
     * null.
     */
    public int getCount(){
        if(messages != null){
            return messages.size();
        }else
            return snapshot == null ? 0 : snapshot.size();
    }

    /**
     * True when the message is first in its day list in groupSnapshot. Day lists are in load
     * order, so this marks the first loaded message of each day; indexOf relies on AlarmMessage's
     * equals.
     */
    boolean isFirstInGroup(AlarmMessage message){
        if(groupSnapshot == null){
            return false;
        }
        List<AlarmMessage> daliyMessages = groupSnapshot.get(message.getExtraData());
        if(daliyMessages != null && !daliyMessages.isEmpty()){
            int index = daliyMessages.indexOf(message);
            return index == 0;
        }
        return false;
    }

    /**
     * 获取所有选中消息ID,与deleteSelected联动使用
     *
     * @return List<String> ID列表
     */
    public List<String> getSelectedIds() {
        List<String> selectedIds = new ArrayList<>();
        if (messages != null && !messages.isEmpty()) {
            for (AlarmMessage message : messages) {
                if (message.isSelected()) {
                    selectedIds.add(String.valueOf(message.getId()));
                }
            }
        }
        return selectedIds;
    }

    /**
     * 标记某条消息为已读
     *
     * @param message 消息
     */
    public void markRead(final AlarmMessage message) {
        if(listener != null){
            mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
        if(message == null){
            return;

        }
        IoTRequestHelper<MarkReadRequest> helper = new IoTRequestHelper<>();
        MessageBody messageBody = new MessageBody();
        messageBody.setMessageId(message.getId());
        messageBody.setType("NOTICE");
        messageBody.setIsRead(Integer.valueOf(1));
        MarkReadRequest markReadRequest = new MarkReadRequest();
        markReadRequest.setBody(messageBody);
        helper.setRequestInfo(markReadRequest).setTimeout(TIMEOUT_MS).send(new ResponseCallback<MarkReadRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<MarkReadRequest> request) {
                Logger.debug(TAG, "onTimeout: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onActionResult(false,ACTION_MARK,null);
                        listener.onFinished();
                    }
                });
            }

            @Override
            public void onSuccess3(ApiRequest<MarkReadRequest> request, IoTResponse2<Object> response) {
                Logger.debug(TAG, "onResponse: ");
                if (response.getCode() == 200) {
                    final int incrementCount = message.getRead() == 0 ? 1 : 0;
                    message.setRead(1);
                    // The row index comes from snapshot, which matches the positions the adapter
                    // was last told about.
                    final int index = snapshot.indexOf(message);
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listCallback.onChanged(index,1,"read");
                            listener.onActionResult(true,ACTION_MARK,incrementCount);
                        }
                    });
                }
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                });
            }

            @Override
            public void onFailure2(ApiRequest<MarkReadRequest> request, Exception e) {
                Logger.debug(TAG, "onFailed: ");
                mainExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onActionResult(false,ACTION_MARK,null);
                        listener.onFinished();
                    }
                });
            }
        });
    }

    /**
     * Returns device ids of the selected messages, with one entry per message, so a device appears
     * once for each of its selected messages.
     */
    public List<String> getSelectedIotIds(){
        List<String> selectedIds = new ArrayList<>();
        if (messages != null && !messages.isEmpty()) {
            for (AlarmMessage message : messages) {
                if (message.isSelected()) {
                    selectedIds.add(message.getIotId());
                }
            }
        }
        return selectedIds;
    }

    /**
     * Applies the same local read update as a successful markRead without sending a request.
     */
    public void markItemRead(final AlarmMessage message){
        final int incrementCount = message.getRead() == 0 ? 1 : 0;
        message.setRead(1);
        final int index = snapshot.indexOf(message);
        mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listCallback.onChanged(index,1,"read");
                listener.onActionResult(true,ACTION_MARK,incrementCount);
            }
        });
    }

    /**
     * Counts messages that are both selected and unread; deleteSelected uses the before and after
     * values.
     */
    public int countSelectedUnread(){
        int count = 0;
        if (messages != null && !messages.isEmpty()) {
            for (AlarmMessage message : messages) {
                if(message.isSelected() && message.getRead() == 0){
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * True whenever the select-all flag is set, even with an empty list. Otherwise it scans for
     * any selected message.
     */
    public boolean hasSelection() {
        if(selectAll){
            return true;
        }
        if (messages != null && !messages.isEmpty()) {
            for (AlarmMessage message : messages) {
                if (message.isSelected()) {
                    return true;
                }
            }
        }else {
            Logger.info(TAG, "hasSelectedItem message list is empty.");
            return false;
        }
        return false;
    }

    public boolean isSelectAll(){
        return selectAll;
    }

    /**
     * False for an empty or null list; otherwise true only if every loaded message is selected.
     */
    public boolean allSelected(){
        if (messages != null && !messages.isEmpty()) {
            for (AlarmMessage message : messages) {
                if (!message.isSelected()) {
                    return false;
                }
            }
        }else {
            Logger.info(TAG, "hasSelectedItem message list is empty.");
            return false;
        }
        return true;
    }

    /**
     * Reloads from the first page with the same devices, page size and prefetch distance. The
     * lists are cleared and the adapter is told every row was removed before the query starts.
     */
    public void refresh(){
        //condition.start为0时需要更新结束时间
        dropPendingQueries();
        pageToken = 0;
        if(condition.start == 0){
            condition.end = System.currentTimeMillis();
        }
        int count = messages.size();
        messages.clear();
        messagesByDate.clear();
        listCallback.onRemoved(0,count);
        loadMessages();
    }

}
