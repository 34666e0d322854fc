/*
 * Exposes picture-in-picture control to other apps through a bound AIDL stub and, on each start,
 * checks for and installs an update of this app. A closePip binder call is posted as MSG_HIDE_PIP
 * to the handler, whose callback is this service, so handleMessage performs the hide outside the
 * binder call. The update path runs from onStartCommand on the app executor through
 * checknewVerison, which starts a download, to downloadCallback, whose completion shows a
 * confirmation dialog that leads to installApk.
 */
package com.zennetra.picamera.receiver;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.sky.clientcommon.MLog;
import com.sky.clientcommon.bean.CommonAppInfo;
import com.sky.clientcommon.download.BaseDownloadManager;
import com.sky.clientcommon.download.DownloadCallback;
import com.sky.clientcommon.update.UpdateManager;
import com.sky.shadowui.WeakReferenceHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.IPipAidlInterface;
import com.zennetra.picamera.store.DownloadAppInfo;
import com.zennetra.picamera.view.GlobalDialog;

import java.io.File;
import java.util.List;

/**
 *
 * 此类向其他apk提供画中画控制接口，并在启动时检查自身更新
 */
public class PipService extends Service implements WeakReferenceHandler.IHandlerCallback {

    /**
     * Message code shared by closePip, which sends it, and handleMessage, which acts on it.
     */
    private static final int MSG_HIDE_PIP = 1;
    private IPipAidlInterfaceStub iPipAidlInterface;
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);


    @Override
    public void onCreate() {
        super.onCreate();
        // Created once here and returned by every onBind, so all clients share one stub.
        iPipAidlInterface = new IPipAidlInterfaceStub();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.d("PipService", " onStartCommand="  );
        // The upgrade query and list scan run on the app executor instead of the calling thread;
        // results of the download then arrive through downloadCallback.
        App.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                UpdateManager updateManager = new UpdateManager(PipService.this);
                List<CommonAppInfo> commonAppInfos= updateManager.fetchTotalUpgradeApps();
                MLog.d("PipService", " commonAppInfo="  + commonAppInfos.size());
                checknewVerison(commonAppInfos);
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and so another update check.
        return START_STICKY;
    }

    /**
     * Starts a download for the first entry whose package name matches this app, ignoring case,
     * and returns true; an empty list or no match returns false and downloads nothing.
     */
    private boolean checknewVerison(List<CommonAppInfo> commonAppInfos){
        if (commonAppInfos.size()>=1){
            for (CommonAppInfo commonAppInfo :commonAppInfos){
                MLog.d("PipService", " commonAppInfo="  + commonAppInfo.getPackageName());
                if (getPackageName().equalsIgnoreCase(commonAppInfo.getPackageName())) {
                    MLog.d("PipService", " commonAppInfo=" + commonAppInfo.getApkCdnUrl());
                    BaseDownloadManager baseDownloadManager = new BaseDownloadManager(PipService.this, 1);
                    final DownloadAppInfo downloadAppInfo = new DownloadAppInfo(commonAppInfo);
                    baseDownloadManager.download(downloadAppInfo.getApkCdnUrl(), downloadAppInfo.getApkName(), downloadAppInfo.getApkMd5(),
                            downloadAppInfo.getApkSize(), downloadCallback);
                    return true;
                }
            }
        }
        return false;
    }

    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onDownloadStart(String url) {
        }

        @Override
        public void onDownloadProgress(String url, long downloadedSize, long totalSize) {
            MLog.d("PipService", "onDownloadProgress s=" + url + "l=" + downloadedSize);
        }

        @Override
        public void onDownloadComplete(final String url, final String filePath) {
            try {
                // The dialog is built from a service context and has no activity window, so the
                // window type set below is what lets it appear; any failure while building or
                // showing it is caught and only printed.
                final GlobalDialog updateDialog = new GlobalDialog(PipService.this);
                updateDialog.setDialogDesc("检查到有新版本，是否安装更新？");
                updateDialog.setOnSubmitListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Installation happens only after the user confirms; the cancel button
                        // only dismisses the dialog.
                        installApk(filePath);
                        updateDialog.dismiss();
                    }
                });
                updateDialog.setMyOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateDialog.dismiss();
                    }
                });
                updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                updateDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadFailed(String url, String errorMsg) {
        }

        @Override
        public void onDownloadCancel(String url) {
        }

        @Override
        public boolean isPostToMainThread() {
            // Requests main-thread delivery of these callbacks, which the dialog built in
            // onDownloadComplete needs.
            return true;
        }
    };

    /**
     * Does nothing when the file is missing; otherwise it adjusts the file's permissions and hands
     * the APK to the system installer through an ACTION_VIEW intent.
     */
    private void installApk(String filePath){
        MLog.d("PipService", "filePath=" + filePath);
        File file = new File(filePath);
        if(file.exists()){
            file.setExecutable(true,false);
            // Write access is cleared for everyone and then granted back to the owner only, while
            // read and execute stay open to all so another process can open the file.
            file.setWritable(false,false);
            file.setWritable(true,true);
            file.setReadable(true,false);

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // Needed because the activity is started from a service context rather than from an
            // activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri fileUri = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                fileUri = FileProvider.getUriForFile(PipService.this, "com.zennetra.picamera.fileProvider", file);

                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            }else{
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            startActivity(installIntent);
        }
    }

    /**
     * 处理远程调用发来的关闭画中画消息
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_HIDE_PIP) {
            try {
                App.getInstance().hidePip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class IPipAidlInterfaceStub extends IPipAidlInterface.Stub {

        @Override
        public void closePip() throws RemoteException {
            handler.sendEmptyMessage(MSG_HIDE_PIP);
        }

        @Override
        public void openPip() throws RemoteException {

        }

        @Override
        public int getPipState() throws RemoteException {
            if (App.getInstance().isPipShowing()){
                return 1;
            }
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iPipAidlInterface;
    }
}
