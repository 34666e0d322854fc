/*
 * Keeps a main-thread registry of activity-result listeners held through weak references, hands
 * out increasing request codes, and forwards each result to every live registered listener.
 * Register, unregister and dispatch each sweep out references whose listener has been collected,
 * using the shared stack as a pool of entries to delete once the loop is over, so the list is not
 * changed while it is being indexed.
 */
package com.zennetra.picamera.utils;

import android.content.Intent;
import android.os.Looper;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.callback.OnActivityResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityResultManager {

    public static final int INVALID_REQUEST_CODE = -1;
    private static final String TAG = ActivityResultManager.class.getSimpleName();
    /**
     * Starts at 1 and genRequestCode pre-increments, so the first code handed out is 2, then 3,
     * and so on.
     */
    private int requestCode = 1;
    /**
     * Scratch pool of entries to delete, filled during a loop and emptied right after it, so each
     * method leaves it empty.
     */
    private Stack<WeakReference<OnActivityResultListener>> onResultListenerStack = new Stack<>();
    private List<WeakReference<OnActivityResultListener>> onResultListenerList = new ArrayList<>();

    public int genRequestCode() {
        return ++requestCode;
    }

    /**
     * Registration is idempotent by identity, so a listener already present is not added again.
     * Because the loop breaks at the match, cleared references after that point stay until a later
     * sweep.
     */
    public final void registerOnActivityResultListener(OnActivityResultListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must be call on main thread.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener not allow null.");
        }
        //遍历整个列表,看监听器是否已经注册过了
        boolean hasRegistered = false;
        for (int i = 0; i < onResultListenerList.size(); i++) {
            WeakReference<OnActivityResultListener> listenerWeakReference = onResultListenerList.get(i);
            OnActivityResultListener obj = listenerWeakReference.get();
            if (obj != null) {
                if (obj == listener) {
                    hasRegistered = true;
                    break;
                }
            } else {
                //若发现无效项,则放入回收池
                onResultListenerStack.add(listenerWeakReference);
            }
        }
        //将回收池的无效项全部清除
        while (!onResultListenerStack.isEmpty()) {
            // List.remove matches a WeakReference by identity, since WeakReference does not
            // override equals, so exactly the collected entry is dropped.
            onResultListenerList.remove(onResultListenerStack.pop());
        }
        //如果新列表中不存在,则添加进去
        if (!hasRegistered) {
            onResultListenerList.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes every entry pointing at this listener, plus any cleared ones. A listener that was
     * never registered is ignored without error.
     */
    public final void unregisterOnActivityResultListener(OnActivityResultListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("must be call on main thread.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener not allow null.");
        }
        //遍历整个列表,看监听器是否已经注册过了
        for (int i = 0; i < onResultListenerList.size(); i++) {
            WeakReference<OnActivityResultListener> listenerWeakReference = onResultListenerList.get(i);
            OnActivityResultListener obj = listenerWeakReference.get();
            if (obj != null) {
                if (obj == listener) {
                    onResultListenerStack.add(listenerWeakReference);
                }
            } else {
                //若发现无效项,则放入回收池
                onResultListenerStack.add(listenerWeakReference);
            }
        }
        //将回收池的无效项全部清除
        while (!onResultListenerStack.isEmpty()) {
            onResultListenerList.remove(onResultListenerStack.pop());
        }
    }

    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Iterating a copy lets a listener register or unregister others inside its callback
        // without disturbing the loop.
        List<WeakReference<OnActivityResultListener>> snapshot = new ArrayList<>(onResultListenerList);
        for (int i = 0; i < snapshot.size(); i++) {
            WeakReference<OnActivityResultListener> listenerWeakReference = snapshot.get(i);
            OnActivityResultListener obj = listenerWeakReference.get();
            if (obj != null) {
                // A listener unregistered by an earlier callback in this same dispatch is skipped.
                // One registered during dispatch is not in the copy and gets no call.
                if (onResultListenerList.contains(listenerWeakReference)) {
                    obj.onActivityResult(activity, requestCode, resultCode, data);
                }
            } else {
                //若发现无效项,则放入回收池
                onResultListenerStack.add(listenerWeakReference);
            }
        }
        //将回收池的无效项全部清除
        while (!onResultListenerStack.isEmpty()) {
            onResultListenerList.remove(onResultListenerStack.pop());
        }
    }
}
