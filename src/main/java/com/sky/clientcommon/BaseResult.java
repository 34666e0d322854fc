package com.sky.clientcommon;

import android.content.Context;

import java.io.InputStream;

/**
 * The result type BaseRequest works with. It is HttpResult under the names BaseRequest and its
 * results use: the server code is the HTTP code, "parse needed" is the alive flag that cancel
 * clears, and parseResponse is the body parser.
 */
public abstract class BaseResult extends HttpResult {

    public BaseResult(Context context) {
        super(context);
    }

    public int getServerCode() {
        return getHttpCode();
    }

    public void setServerCode(int serverCode) {
        setHttpCode(serverCode);
    }

    public boolean isParseNeeded() {
        return isAlive();
    }

    public void setParseNeeded(boolean parseNeeded) {
        setAlive(parseNeeded);
    }

    protected abstract boolean parseResponse(InputStream inputStream) throws Exception;

    @Override
    protected boolean parseStream(InputStream inputStream) throws Exception {
        return parseResponse(inputStream);
    }
}
