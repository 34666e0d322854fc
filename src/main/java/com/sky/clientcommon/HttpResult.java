/*
 * Holds the outcome of one HTTP exchange driven by HttpRequest: the HTTP code, a message, a status
 * code, and an alive flag that cancel() clears to stop further attempts. Subclasses implement
 * parseStream, which HttpRequest calls with the body of a 200 response. They may also override
 * doExtraJob, which runs only after success.
 */
package com.sky.clientcommon;

import android.content.Context;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public abstract class HttpResult
{

    protected boolean alive;

    protected int     statusCode;

    protected String  message;

    protected String  TAG = getClass().getSimpleName();

    protected int     httpCode;

    protected Context context;

    /**
     * Starts alive, with -1 in statusCode and httpCode marking no value yet. HttpRequest sets
     * httpCode to 0 when sendRequest catches an exception.
     */
    public HttpResult(Context context)
    {
        this.context = context.getApplicationContext();
        alive = true;
        statusCode = -1;
        httpCode = -1;
    }

    public void setMessage(String msg)
    {
        this.message = msg;
    }

    protected void parseText(XmlPullParser parser) throws Exception
    {
        message = parser.nextText();
    }

    public void setAlive(boolean alive)
    {
        this.alive = alive;
    }

    protected boolean doExtraJob()
    {
        return true;
    }

    protected boolean onHttpCode(int code) throws Exception
    {
        httpCode = code;
        return false;
    }

    protected abstract boolean parseStream(InputStream inputStream) throws Exception;

    public String getMessage()
    {
        return message;
    }

    public void setHttpCode(int httpCode)
    {
        this.httpCode = httpCode;
    }

    public int getHttpCode()
    {
        return httpCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    protected boolean isAlive()
    {
        return alive;
    }

}
