package org.elderen.client;

/**
 * A connection to the push server, as the message fetcher sees it.
 */
public interface XmppManager {

    void disconnect();
}
