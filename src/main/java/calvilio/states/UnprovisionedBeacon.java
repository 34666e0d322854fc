/*
 * Parses a beacon payload of at least 16 bytes into identity and capability fields and answers
 * capability queries from them. The constructor parses once; null or shorter input leaves every
 * field at its default. A payload that fails isVendorBeacon keeps only uuid, companyId and
 * version. Most queries test bits of supportedFeatures, oobCapabilities or extraFlags, and several
 * read extraFlags only when the OOB version taken from oobCapabilities exceeds 1. A callback can
 * be attached and read back apart from parsing.
 */
package calvilio.states;

import android.os.Build;
import android.util.Log;

import com.alibaba.ailabs.iot.mesh.MeshConfig;

import base.core.common.util.log.DebugLog;
import lib.util.bytes.ByteArrayUtils;
import provision.callback.ProvisioningCallback;

public class UnprovisionedBeacon {

    private static final int VENDOR_COMPANY_ID = 0x01a8;
    private static final int VERSION_MIN = 0;
    private static final int VERSION_MAX = 1;
    private static final String TAG = "";
    private boolean oobInfoFlag;
    private boolean publicKeyFlag;
    private int companyId, version, productId, flags;
    private byte[] macBytes;
    private byte extraFlags;
    private byte[] uuid;
    private String macString;
    private byte oobCapabilities;
    private byte supportedFeatures;
    private ProvisioningCallback callback;

    public UnprovisionedBeacon(byte[] data) {
        parseBeacon(data);
    }

    private void parseBeacon(byte[] data) {

        // Null or short input returns here, so getUuid and getMacBytes return null and companyId,
        // productId and flags stay 0.
        if (data == null || data.length < 16)
            return;

        // Parse UUID
        uuid = ByteArrayUtils.copyOfRange(data, 0, 16);

        // Parse CompanyId
        companyId += data[0] & 0xFF;
        // Company id is little-endian; the += only works because the field starts at 0 and parsing
        // runs once. Bytes 0x34, 0x12 give 0x1234.
        companyId += (data[1] & 0xFF) << 8;

        // Parse Version
        version = data[2] & 0x0F;

        // Rejected payloads stop here, leaving the flag, product id, MAC and capability fields at
        // their defaults.
        if (!isVendorBeacon()) {
            Log.w(TAG, "Invalid unprovision node, not acme node");
            return;
        }

        // Parse OOB Flag
        oobInfoFlag = ((data[2] & 0x10) >> 4 == 1);

        // Parse Public Key Flag
        publicKeyFlag = ((data[2] & 0x20) >> 5 == 1);

        // Parse Flags
        flags = (((data[2] & 0xC0) >> 6));

        // Parse Product Id
        productId += (data[3] & 0xFF);
        // Product id is a little-endian 32-bit value from bytes 3 to 6; a set top bit in byte 6
        // makes it negative.
        productId += (data[4] & 0xFF) << 8;
        productId += (data[5] & 0xFF) << 16;
        productId += (data[6] & 0xFF) << 24;

        // Parse MAC address
        macString = String.format("",
                data[12], data[11], data[10], data[9],
                data[8], data[7]);

        // Bytes 13 to 15 hold the capability bytes read by the query methods below.
        oobCapabilities = data[13];
        supportedFeatures = data[14];
        extraFlags = data[15];

        macBytes = new byte[6];

        // MAC bytes are stored in reverse payload order: macBytes[0] is data[12] and macBytes[5]
        // is data[7].
        for(int i = 0; i < macBytes.length; i++){
            macBytes[i] = data[12 - i];
        }
    }

    public int getFlags() {
        return flags;
    }

    public void setCallback(ProvisioningCallback callback) {
        this.callback = callback;
    }

    public int getCompanyId() {
        return companyId;
    }

    public ProvisioningCallback getCallback() {
        return callback;
    }

    public String getMacString() {
        return macString;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public byte getSupportedFeatures() {
        return supportedFeatures;
    }

    public byte[] getMacBytes() {
        return macBytes;
    }

    public int getProductId() {
        return productId;
    }

    public int getVersion() {
        return version;
    }

    public boolean supportsOutOfBandAuth(){
        // Tests bit 3 only, so 0x08 and 0x0F both return true.
        return (supportedFeatures & 8) == 8;
    }
    public boolean isOobSupported() {
        // && binds tighter than ||, so static OOB support alone returns true at any SDK level,
        // while the exact value 0x07 also needs Lollipop or later.
        return supportedFeatures == 0b00000111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || isStaticOobSupported();
    }

    /**
     * Checks the supported features for static OOB.
     * @return true if supported
     */
    public boolean isStaticOobSupported() {
        // Bitmask mode needs bit 0 set and bit 2 clear: 0x83 passes, 0x87 fails.
        if (MeshConfig.OobSettings.useBitmask) {
            return (supportedFeatures & 0x01) == 0x01
                    && (supportedFeatures & 0x4) == 0;
        }
        return (supportedFeatures == (byte) 0x83
                || supportedFeatures == (byte) 0x93)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isQuiteMode() {
        // Bit 0 of oobCapabilities decides the result; every call also writes a debug log line.
        final boolean quiteModel = ((oobCapabilities & 0x01) == 0x01);
        DebugLog.debug(TAG,  macString + ": quite model: " + quiteModel);
        return quiteModel;
    }

    public boolean hasOobInformation() {
        // The byte is sign-extended before shifting, so a negative oobCapabilities gives a
        // negative version; 0x06 gives 3 and passes, 0x02 gives 1 and fails.
        final int oobVersion = oobCapabilities >> 1;
        if (oobVersion > 1) {
            // extraFlags >> 5 is 0 only when the top three bits are clear, and bit 3 must be set:
            // 0x08 returns true, 0x28 returns false.
            if (extraFlags >> 5 == 0x00 && (extraFlags & (0x01 << 3)) != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isOobInfoPresent(){
        return  oobInfoFlag;
    }

    public boolean hasSecureFeature(){
        final int oobVersion = oobCapabilities >> 1;
        if(oobVersion > 1){
            // With a version above 1, bit 4 of extraFlags decides, so 0x10 returns true.
            return (extraFlags & (0x01 << 4)) == (0x01 << 4);
        }

        return  false;
    }

    public boolean hasStaticOobFlag() {
        final int oobVersion = oobCapabilities >> 1;

        if (oobVersion > 1) {
            // With a version above 1, bit 0 of extraFlags decides.
            return (extraFlags & 0x01) == 0x01;
        }
        return false;
    }

    public boolean hasPublicKey() {
        return publicKeyFlag;
    }

    public boolean isVendorBeacon() {
        // Version is masked to 4 bits during parsing, so only 0 and 1 pass the range test here.
        return companyId == VENDOR_COMPANY_ID && version >= VERSION_MIN && version <= VERSION_MAX;
    }

}
