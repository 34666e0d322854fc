/*
 * Runs each system lookup on its own thread and waits at most the configured time for the answer.
 * Every failure reaches OkHttp as an UnknownHostException, which is the only checked exception
 * Dns.lookup may throw: a timeout, a resolver error or an interrupt.
 */
package com.zennetra.picamera.skyhttp;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * System DNS lookup that gives up after a timeout instead of the resolver's own long wait.
 */
public class TimeoutDns implements Dns {
    private final long timeoutMillis;

    public TimeoutDns(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @NonNull
    @Override
    public List<InetAddress> lookup(@NonNull final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return Dns.SYSTEM.lookup(hostname);
            }
        });
        Thread thread = new Thread(task, "dns-" + hostname);
        // Daemon, so a lookup still blocked in the resolver after a timeout does not keep the
        // process alive.
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the lookup thread, but a blocked resolver call may not react
            // to it; the thread then ends once the resolver returns.
            task.cancel(true);
            UnknownHostException error = new UnknownHostException("dns timeout after " + timeoutMillis + " ms: " + hostname);
            error.initCause(e);
            throw error;
        } catch (ExecutionException e) {
            // The resolver's own UnknownHostException passes through unchanged; any other cause is
            // wrapped so the declared exception type holds.
            if (e.getCause() instanceof UnknownHostException) {
                throw (UnknownHostException) e.getCause();
            }
            UnknownHostException error = new UnknownHostException(hostname);
            error.initCause(e.getCause());
            throw error;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees the interrupt.
            Thread.currentThread().interrupt();
            throw new UnknownHostException("dns interrupted: " + hostname);
        }
    }
}
