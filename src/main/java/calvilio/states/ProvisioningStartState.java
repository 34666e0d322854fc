/*
 * Builds and sends the seven-byte provisioning start PDU from node capabilities stored by
 * setParameters, which must run before execute because buildPdu reads those fields and they
 * default to zero. execute builds the PDU, notifies the state handler with the node, then passes
 * node and PDU to the sender. The authentication method is chosen among static, output and none,
 * in that priority.
 */
package calvilio.states;

import android.util.Log;

import calvilio.utils.BitUtils;
import calvilio.utils.HexUtils;
import calvilio.utils.NumberUtils;

public class ProvisioningStartState extends ProvisioningState {

    private final String TAG = ProvisioningStartState.class.getSimpleName();
    private final UnprovisionedMeshNode node;
    private final calvilio.PduSender pduSender;
    private final calvilio.ProvisioningStateHandler stateHandler;
    private int algorithm;
    private int publicKeyType;
    private int authMethod;
    private int staticOobType;
    private int outputOobSize;
    private int outputOobAction;
    private int inputOobSize;
    private int inputOobAction;

    public ProvisioningStartState(final UnprovisionedMeshNode node,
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
        stateHandler.onProvisioningStartSent(node);
        pduSender.sendPdu(node, pdu);
    }

    /**
     * Build provisioning start PDU
     */
    private byte[] buildPdu() {

        // Worked example: an algorithm mask of 0b0001 gives 0 and 0b0110 gives 1; a mask of 0
        // makes numberOfTrailingZeros return 32.
        final byte opcode = 0x03;
        final byte messageType = 0x02;
        // the node announces its algorithms as a bitmask; the PDU names the lowest by its bit number
        final byte algorithmByte = BitUtils.toByte(Integer.numberOfTrailingZeros(algorithm));
        // The public key byte is always zero, whatever publicKeyType holds.
        final byte publicKeyByte = (byte) 0x0;
        final byte authMethodByte;
        final byte authActionByte;
        final byte authSizeByte;

        // The selected action is narrowed to a byte and then widened to short, so only its low 8
        // bits count; a value with the top bit set turns negative but still counts as nonzero
        // below.
        final short outputAction = (short) (byte) NumberUtils.selectOutputOobAction(outputOobAction);
        // Static OOB wins whenever staticOobType is nonzero, even if an output action was
        // selected, and its action and size bytes stay zero.
        if (staticOobType != 0) {
            //Static OOB
            authMethodByte = (byte) 0x01;
            authActionByte = (byte) 0x0;
            authSizeByte = (byte) 0x0;
        } else if (outputAction != 0) {
            //Output OOB
            authMethodByte = (byte) 0x02;
            // The action byte is recomputed from the selected action, and the size keeps only the
            // low 8 bits of outputOobSize.
            authActionByte = (byte) NumberUtils.getOutputOobActionValue(outputAction);
            authSizeByte = (byte) outputOobSize;
        } else {
            //No OOB
            authMethodByte = (byte) 0x0;
            authActionByte = (byte) 0x0;
            authSizeByte = (byte) 0x0;
        }

        // Byte order: opcode, message type, algorithm, public key, auth method, auth action, auth
        // size.
        final byte[] pdu = new byte[]{
                opcode,
                messageType,
                algorithmByte,
                publicKeyByte,
                authMethodByte,
                authActionByte,
                authSizeByte
        };

        Log.v(TAG, "Provisioning start PDU: " + HexUtils.bytesToHex(pdu, true));

        return pdu;
    }

    /**
     * Overwrites every stored parameter at once; values persist until the next call and are read
     * only when execute builds the PDU.
     */
    public void setParameters(final int algorithm,
                              final int publicKeyType,
                              final int authMethod,
                              final int staticOobType,
                              final int outputOobSize,
                              final int outputOobAction,
                              final int inputOobSize,
                              final int inputOobAction) {
        this.algorithm = algorithm;
        this.publicKeyType = publicKeyType;
        this.authMethod = authMethod;
        this.staticOobType = staticOobType;
        this.outputOobSize = outputOobSize;
        this.outputOobAction = outputOobAction;
        this.inputOobSize = inputOobSize;
        this.inputOobAction = inputOobAction;
    }

    @Override
    public boolean acceptsResponse(final byte[] pdu) {
        return true;
    }

    @Override
    public ProvisioningStateType getStateType() {
        return ProvisioningStateType.PROVISIONING_START;
    }
}
