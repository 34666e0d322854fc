package provision.callback;

// Stand-in for the BLE mesh SDK (not served): receiver of provisioning events.
public interface ProvisioningCallback {
}
