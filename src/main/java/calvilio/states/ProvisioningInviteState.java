/*
 * Sends the three-byte provisioning invite PDU, whose last byte carries the attention duration
 * given to the constructor. execute builds the PDU, notifies the state handler with the node, then
 * passes node and PDU to the sender. Every response is accepted, and the state reports the invite
 * type.
 */
package calvilio.states;

public class ProvisioningInviteState extends ProvisioningState {

    private final UnprovisionedMeshNode node;
    private final calvilio.PduSender pduSender;
    private final calvilio.ProvisioningStateHandler stateHandler;
    private final int attentionDuration;
    private final String TAG = ProvisioningInviteState.class.getSimpleName();

    public ProvisioningInviteState(final UnprovisionedMeshNode node,
                                   final int attentionDuration,
                                   final calvilio.PduSender pduSender,
                                   final calvilio.ProvisioningStateHandler stateHandler) {
        super();
        this.node = node;
        this.attentionDuration = attentionDuration;
        this.stateHandler = stateHandler;
        this.pduSender = pduSender;
    }

    @Override
    public void execute() {
        final byte[] pdu = buildPdu();

        stateHandler.onProvisioningInviteSent(node);
        pduSender.sendPdu(node, pdu);
    }

    /**
     * Build provisioning invite PDU
     */
    private byte[] buildPdu() {
        // The third byte keeps only the low 8 bits of attentionDuration, so 5 is sent as 0x05
        // while 300 (0x12C) is sent as 0x2C.
        return new byte[]{
                0x03, // opcode
                0x00, // Message type
                (byte) attentionDuration
        };
    }

    @Override
    public boolean acceptsResponse(final byte[] pdu) {
        // Accepts any PDU without looking at its content.
        return true;
    }

    @Override
    public ProvisioningStateType getStateType() {
        return ProvisioningStateType.PROVISIONING_INVITE;
    }

}
