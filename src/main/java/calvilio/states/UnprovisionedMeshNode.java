package calvilio.states;

/**
 * A mesh node that is being provisioned; the steps address their PDUs to it.
 */
public class UnprovisionedMeshNode {
}
