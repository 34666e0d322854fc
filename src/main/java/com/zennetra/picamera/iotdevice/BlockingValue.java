/*
 * Lets threads block in await until another thread marks a value ready, with every field read and
 * written under one ReentrantLock. A producer calls setValue, then setReady(true), then signalAll,
 * since setReady on its own wakes no waiting thread; consumers call await and then getValue. reset
 * clears the ready flag but keeps the last value.
 */
package com.zennetra.picamera.iotdevice;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BlockingValue<T> {
    private T value;
    private ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    //值是否已经就绪
    private volatile boolean ready = false;

    public BlockingValue() {
        this.ready = false;
    }

    /**
     * 无限等待获取ready
     */
    public void await() {
        try {
            lock.lock();
            // The loop rechecks ready after each wakeup, so a wakeup while ready is still false,
            // spurious or from signalAll, sends the thread back to waiting.
            while (!ready) {
                try {
                    condition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }//while
        } finally {
            lock.unlock();
        }
    }

    /**
     * 设置值
     * @param value
     */
    public void setValue(T value) {
        lock.lock();
        this.value = value;
        lock.unlock();
    }

    public void setReady(boolean ready) {
        lock.lock();
        this.ready = ready;
        lock.unlock();
    }

    /**
     * 获取值
     *
     * @return
     */
    public T getValue() {
        lock.lock();
        T result = value;
        lock.unlock();
        return result;
    }

    public boolean isReady() {
        try {
            lock.lock();
            return ready;
        } finally {
            lock.unlock();
        }
    }

    public void reset(){
        try{
            lock.lock();
            ready = false;

        }finally {
            lock.unlock();
        }
    }

    public void signalAll() {
        lock.lock();
        condition.signalAll();
        lock.unlock();
    }


}
