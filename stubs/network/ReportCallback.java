package network;

// Stand-in for the BLE SDK's network layer (not served): the answer to a report.
public interface ReportCallback<T> {
    void onSuccess(T result);

    void onFailure(String errorCode, String errorMessage);
}
