package com.sky.clientcommon;

import com.sky.shadowui.WeakReferenceHandler;

/**
 * The message handler under the name its callers use: a {@link WeakReferenceHandler} that passes
 * messages to a HandlerCallback while that callback is still alive.
 */
public class MessageHandler extends WeakReferenceHandler {

    public interface HandlerCallback extends IHandlerCallback {
    }

    public MessageHandler(HandlerCallback callback) {
        super(callback);
    }
}
