/*
 * Receives the WeChat SDK's callbacks for this app. onCreate and onNewIntent pass the launching
 * intent to IWXAPI.handleIntent, which calls onReq or onResp. A successful SendAuth answer goes
 * into a static slot that the class lock guards, so it outlives this activity. The login page
 * reads that slot later through hasAuthorizeInfo and getAuthorizeInfo.
 */
package com.zennetra.picamera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sky.clientcommon.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the answer of the WeChat app to a login request. A granted authorization is kept until
 * the login page, back in front, takes it with getAuthorizeInfo.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    /**
     * Static so the answer survives this activity's finish. It holds one answer only, so a newer
     * successful answer overwrites one not yet taken.
     */
    private static SendAuth.Resp authorizeInfo;

    private IWXAPI api;

    public static synchronized boolean hasAuthorizeInfo() {
        return authorizeInfo != null;
    }

    /**
     * Hands the authorization over once; later calls return null until WeChat answers again.
     */
    public static synchronized SendAuth.Resp getAuthorizeInfo() {
        // The read and the clear run under one lock, so a setAuthorizeInfo can't land between them
        // and be wiped unseen.
        SendAuth.Resp info = authorizeInfo;
        authorizeInfo = null;
        return info;
    }

    private static synchronized void setAuthorizeInfo(SendAuth.Resp info) {
        authorizeInfo = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent returns false for an intent it can't dispatch, and then nothing would call
        // onReq or onResp to close this screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls see the new intent rather than the one that first created
        // the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.info(TAG, "onResp type:" + resp.getType() + ", errCode:" + resp.errCode);
        // A denied or cancelled login, or any other response type, is only logged and leaves a
        // stored answer in place.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            setAuthorizeInfo((SendAuth.Resp) resp);
        }
        finish();
    }
}
