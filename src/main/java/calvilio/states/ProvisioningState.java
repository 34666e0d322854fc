package calvilio.states;

/**
 * One step of provisioning a mesh node: it sends its PDU, says whether a received PDU answers it,
 * and names its type.
 */
public abstract class ProvisioningState {

    public ProvisioningState() {
    }

    public abstract void execute();

    public abstract boolean acceptsResponse(byte[] pdu);

    public abstract ProvisioningStateType getStateType();
}
