package network.model.response;

// Stand-in for the BLE SDK's network layer (not served): the server's answer to a report.
public class ReportResponse {
}
