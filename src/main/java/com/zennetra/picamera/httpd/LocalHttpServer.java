package com.zennetra.picamera.httpd;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.collection.LruCache;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.httpd.controller.CameraCoverController;
import com.zennetra.picamera.httpd.controller.MessagePictureController;
import com.zennetra.picamera.utils.SharedPreferenceManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalHttpServer {
    /**
     * Tried in this order after the saved port; each is skipped if it equals the saved port, which
     * has already failed.
     */
    private static final int[] CANDIDATE_PORTS = {28910, 38209, 50020, 60024, 61010};
    private static LocalHttpServer mInstance = null;
    private static final String TAG = "LocalHttpServer";
    private ProxyHTTPD proxyHTTPD = null;
    /**
     * Holds at most 5 controller instances by entry count; both registered paths fit, so they are
     * each created once unless evicted.
     */
    private LruCache<String, Controller> controllerLruCache = new LruCache<String, Controller>(5);
    /**
     * Keys must equal session.getUri() exactly, including the leading slash; an unlisted path
     * falls back to NanoHTTPD's default serve.
     */
    private Map<String, Class<? extends Controller>> pathControllerMap = new ArrayMap<>();
    private LocalAsyncRunner ansyncRunner;

    private LocalHttpServer() {
        ansyncRunner = new LocalAsyncRunner();
        pathControllerMap.put("/requestCover", CameraCoverController.class);
        pathControllerMap.put("/message/picture", MessagePictureController.class);
    }

    public static LocalHttpServer getInstance() {
        if (mInstance == null) {
            synchronized (LocalHttpServer.class) {
                if (mInstance == null) {
                    mInstance = new LocalHttpServer();
                }
            }
        }
        return mInstance;
    }

    public void start() {
        int lastUsedPort;
        App app = App.getInstance();
        lastUsedPort = SharedPreferenceManager.getLocalHttpdPort(app);
        // -1 means no port has been saved yet; a saved port that binds again is returned without
        // being re-saved.
        if (-1 != lastUsedPort) {
            if (internalStart(lastUsedPort)) {
                return;
            }
        }

        // skip already used port
        for (int i = 0; i < CANDIDATE_PORTS.length; i++) {
            int nextPort = CANDIDATE_PORTS[i];
            // Example: saved port 38209 fails, so the loop tries 28910, skips 38209, then tries
            // 50020, saving the first one that binds.
            if (lastUsedPort != nextPort) {
                if (internalStart(nextPort)) {
                    SharedPreferenceManager.saveLocalHttpdPort(app, nextPort);
                    return;
                }
            }
        }

        // anyway, if all ports above could not work, using one port other than them
        internalStart(0);
        SharedPreferenceManager.saveLocalHttpdPort(app, proxyHTTPD.getListeningPort());
    }

    public void stop() {
        proxyHTTPD.stop();
    }

    public int getListeningPort() {
        if (null != proxyHTTPD) {
            return proxyHTTPD.getListeningPort();
        } else {
            MLog.d(TAG, "proxyHTTPD is null");
            // Returns 80 when the server was never created, so callers always get a port number.
            return 80;
        }
    }

    private class ProxyHTTPD extends NanoHTTPD {
        public ProxyHTTPD(int port) {
            // Binding to the loopback address keeps the server reachable only from the same
            // device.
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            MLog.d(TAG, "queryParameterString: " + session.getQueryParameterString());
            MLog.d(TAG, "method: " + session.getMethod());

            Map<String, String> headers = session.getHeaders();
            if (headers != null) {
                MLog.d(TAG, "header size: " + headers.size());
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    MLog.d(TAG, "header key: " + entry.getKey() + ", name: " + entry.getValue());
                }
            } else {
                MLog.d(TAG, "header: null");
            }

            String path = session.getUri();
            MLog.d(TAG, "path: " + path);
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "ProxyHTTPD::serv() error. path is empty");
                return super.serve(session);
            }
            // A cache hit reuses one controller instance for every request on that path, so
            // controllers are shared across the pool's threads.
            Controller controller = controllerLruCache.get(path);
            if (null != controller) {
                return controller.service(session);
            } else {
                Class<? extends Controller> controllerClz = pathControllerMap.get(path);
                if (null != controllerClz) {
                    try {
                        // newInstance needs an accessible no-argument constructor; if it fails the
                        // exception is printed and the default response is returned.
                        controller = controllerClz.newInstance();
                        controllerLruCache.put(path, controller);
                        return controller.service(session);

                    } catch (IllegalAccessException | InstantiationException e) {
                        e.printStackTrace();
                        return super.serve(session);
                    }
                }else {
                    Log.w(TAG, "ProxyHTTPD::serv() error. path is empty. not match path: '" + path + "', Please define controller");
                    return super.serve(session);
                }
            }
       }
    }

    /**
     * Each attempt replaces proxyHTTPD, even when it fails, and reuses the single async runner; an
     * IOException on bind makes it return false.
     */
    private boolean internalStart(int port) {
        try {
            proxyHTTPD = new ProxyHTTPD(port);
            proxyHTTPD.setAsyncRunner(ansyncRunner);
            proxyHTTPD.start();
            MLog.d(TAG, "listening port: " + proxyHTTPD.getListeningPort());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private class LocalAsyncRunner implements NanoHTTPD.AsyncRunner {
        private ExecutorService executorService;
        private Queue<NanoHTTPD.ClientHandler> clientHandlerQueue;

        public LocalAsyncRunner() {
            // At most five connections are served at once; further ones wait in the executor's
            // queue.
            executorService = Executors.newFixedThreadPool(5);
            clientHandlerQueue = new ConcurrentLinkedQueue<>();
        }

        @Override
        public void closeAll() {
            for (NanoHTTPD.ClientHandler handler : clientHandlerQueue) {
                handler.close();
            }
            clientHandlerQueue.clear();
        }

        @Override
        public void closed(NanoHTTPD.ClientHandler clientHandler) {
            clientHandlerQueue.remove(clientHandler);
        }

        @Override
        public void exec(NanoHTTPD.ClientHandler code) {
            // The handler is queued before it is submitted, so it is already tracked if it
            // finishes and calls closed right away.
            clientHandlerQueue.add(code);
            executorService.execute(code);
        }
    }

}
