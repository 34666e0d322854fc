package calvilio;

import calvilio.states.UnprovisionedMeshNode;

/**
 * Told as each provisioning step sends its PDU.
 */
public interface ProvisioningStateHandler {

    void onProvisioningInviteSent(UnprovisionedMeshNode node);

    void onProvisioningStartSent(UnprovisionedMeshNode node);

    void onProvisioningInputCompleteSent(UnprovisionedMeshNode node);
}
