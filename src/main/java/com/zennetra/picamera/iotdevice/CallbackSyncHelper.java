/*
 * Lets one thread block until another thread reports a callback result, with one lock guarding the
 * data slot and the completion flag. The producer calls setData, then setComplete(true), then
 * signalAll. A waiter returns from await only once complete is true. Calling reset clears the flag
 * so the helper can be reused, but it keeps the old data.
 */
package com.zennetra.picamera.iotdevice;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class CallbackSyncHelper<T> {

    private T data;
    private ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    private volatile boolean complete = false;

    public CallbackSyncHelper() {
        this.complete = false;
    }

    public void reset(){
        lock.lock();
        complete = false;
        lock.unlock();
    }

    public void signalAll() {
        lock.lock();
        condition.signalAll();
        lock.unlock();
    }

    /**
     * If complete was already set before this call, the first check returns at once without
     * waiting. An interrupt is printed and the loop waits again, so await never ends early.
     */
    public void await() {
        boolean haveComplete = false;
        lock.lock();
        haveComplete = complete;
        lock.unlock();

        while (!haveComplete) {
            try {
                lock.lock();
                // The flag is checked again under the lock, so a signal sent between the first
                // check and this wait is not missed.
                if (!complete) {
                    condition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                haveComplete = complete;
                lock.unlock();
            }
        }
    }

    public T getData() {
        lock.lock();
        T t = data;
        lock.unlock();
        return t;
    }

    public void setData(T data) {
        lock.lock();
        this.data = data;
        lock.unlock();
    }

    public void setComplete(boolean complete) {
        lock.lock();
        this.complete = complete;
        lock.unlock();
    }

    public boolean isComplete() {
        try {
            lock.lock();
            return complete;
        } finally {
            lock.unlock();
        }
    }

}
