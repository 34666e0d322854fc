/*
 * Receives dispatched MQTT results: status-coded messages, events, topic lists and topic changes.
 */
package cloud.valradex;

public interface MessageListener {
    void onMessageArrived(int resultCode,String topicName,String message);
    void onEventArrived(String topicArrived);
    void onTopicListReceived(String payload);
    void onTopicChanged(String changedTopic);

}
