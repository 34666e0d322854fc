/*
 * Fetches a device's capability list and keeps it as a string map for lookups. request builds a
 * device object for the iot id, calls jcpRequestCapacity, and waits on a CallbackSyncHelper until
 * the callback stores the response. The reply text is then parsed by JCPUtils.parseResult. get
 * reads whatever map the last successful request stored, so before any successful request it
 * returns null for every key.
 */
package com.zennetra.picamera.jco.jcp;

import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import android.util.ArrayMap;
import android.util.Log;

import com.zennetra.picamera.App;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse2;
import com.zennetra.picamera.iotdevice.ipc.CommonDevice_JCO;
import com.zennetra.picamera.iotdevice.ipc.IOTDeviceFactory;

import java.util.Map;

public class JCPCapacityHelper {

    private static final String TAG = "JCPCapacityHelper";

    private Map<String, String> jcpCapacityMap = new ArrayMap<>();

    public boolean request(String aliIotId) {
        String rsp = requestCapacityByJCP(aliIotId);
        JCPResult jcpResult = JCPUtils.parseResult(rsp);
        // On success the whole map is replaced by the parsed pairs. On failure the map from an
        // earlier successful request is kept and false is returned.
        if (jcpResult.isSuccess()) {
            jcpCapacityMap = jcpResult.getResultParamPair();
        }else{
            Log.w("JCPCapacityHelper", "apply request capacity by jcp failed. iotId: " + aliIotId);
            return false;
        }
        return true;
    }

    public String get(String key) {
        return jcpCapacityMap.get(key);
    }

    private String requestCapacityByJCP(String iotId) {
        // The cast requires the factory to return a CommonDevice_JCO for this camera; any other
        // type throws ClassCastException.
        CommonDevice_JCO iotDevice = (CommonDevice_JCO) IOTDeviceFactory.createIOTDevice(
                App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId));
        CallbackSyncHelper<PanelObjectResponse<String>> syncHelper = new CallbackSyncHelper<>();
        iotDevice.jcpRequestCapacity(new ObjectPanelCallback<String>() {
            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<String> response) {
                // Stores the response and marks completion before signalling, so the waiting
                // thread finds the data set when it resumes.
                syncHelper.setData(response);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });

        // 等待结果返回
        syncHelper.await();
        // Reached only after await returns, so request blocks its caller for the whole round trip.
        PanelObjectResponse<String> result = syncHelper.getData();
        return result.getData();
    }
}
