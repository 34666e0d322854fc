package org.elderen.client;

/**
 * Shared state of the push client: the live push-server connection, if any, and the host that
 * offline messages are fetched from.
 */
public class Constants {

    /** The open push-server connection; null while none is open. */
    public static volatile XmppManager xmppManager;

    /** Base URL of the offline-message service; set by whoever starts the client. */
    public static volatile String httpHost;
}
