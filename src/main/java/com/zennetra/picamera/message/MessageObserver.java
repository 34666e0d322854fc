/*
 * Callbacks that tell observers about message loading, removal, selection, per-day updates and
 * changes in the unread count.
 */
package com.zennetra.picamera.message;

public interface MessageObserver {

    void onRemoveAll();

    void onRemove(int messageId);

    void onSelectAll();

    void onLoadTimeout();

    void onLoadRefresh();

    void onUpdate(String day);

    void onLoadFinish();

    void onItemUpdate(int id, String eventId);

    /**
     * 未读消息变化
     */
    void onUnreadCountChange(long count);
}
