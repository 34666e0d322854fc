/*
 * Sends the two-byte input complete PDU for a node: execute builds the PDU, tells the state
 * handler the node has been sent it, then hands node and PDU to the sender. Every response is
 * accepted, and the state reports the input complete type.
 */
package calvilio.states;

public class ProvisioningInputCompleteState extends ProvisioningState {

    private final UnprovisionedMeshNode node;
    private final calvilio.PduSender pduSender;
    private final calvilio.ProvisioningStateHandler stateHandler;

    public ProvisioningInputCompleteState(final UnprovisionedMeshNode node,
                                          final calvilio.PduSender pduSender,
                                          final calvilio.ProvisioningStateHandler stateHandler) {
        super();
        this.node = node;
        this.pduSender = pduSender;
        this.stateHandler = stateHandler;
    }

    @Override
    public void execute() {
        final byte[] pdu = buildPdu();
        // The handler is notified before sendPdu is called, so its bookkeeping for this step is
        // already done when the send happens.
        stateHandler.onProvisioningInputCompleteSent(node);
        pduSender.sendPdu(node, pdu);
    }

    /**
     * Build provisioning input complete PDU
     */
    private byte[] buildPdu() {
        return new byte[]{
                0x03, // opcode
                0x04 // Message type
        };
    }

    @Override
    public boolean acceptsResponse(final byte[] pdu) {
        // No opcode, type or length check is made here; any PDU is accepted.
        return true;
    }

    @Override
    public ProvisioningStateType getStateType() {
        return ProvisioningStateType.PROVISINING_INPUT_COMPLETE;
    }
}
