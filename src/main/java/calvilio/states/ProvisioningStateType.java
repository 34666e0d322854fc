/*
 * Names the three provisioning steps a ProvisioningState can report as its type.
 */
package calvilio.states;

/**
 * The provisioning steps.
 */
public enum ProvisioningStateType {
    PROVISIONING_INVITE,
    PROVISIONING_START,
    PROVISINING_INPUT_COMPLETE
}
