package calvilio;

import calvilio.states.UnprovisionedMeshNode;

/**
 * Sends a provisioning PDU to a node.
 */
public interface PduSender {

    void sendPdu(UnprovisionedMeshNode node, byte[] pdu);
}
