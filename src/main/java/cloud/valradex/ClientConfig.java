/*
 * Holds the MQTT client's settings in static fields shared across the process, and wraps a few
 * MqttHelper calls. configure must run before MqttClient reads anything here. It stores the keys
 * and context, then derives the three certificate file paths from a certificate directory, which
 * it can fill from the app's bundled assets. fillTemplate substitutes placeholders in topic
 * templates, and the option setters pass straight through to MqttHelper.
 */
package cloud.valradex;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cloud.valradex.util.FileUtils2;

import com.zennetra.cloud.jnilib.MqttHelper;

import java.io.File;

public class ClientConfig {

    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int OPTION_OFF = 0;
    public static final int OPTION_ON = 1;
    private static String productKey;
    private static String deviceKey;
    private static String clientId;
    private static String certDir;
    private static String secretKey;
    private static String clientCertPath;
    private static String clientKeyPath;
    private static String trustStorePath;
    private static String domainName;
    /**
     * Read by resolveCertPath to reach external storage and the assets. setContext stores it
     * without resolving any certificates.
     */
    private static Context context;
    private static String appName;

    /**
     * Returns the certs folder under the app's external Pictures directory. When that folder is
     * absent, is not a directory, or holds fewer than 3 entries, it copies the bundled certs
     * assets into it and checks again, returning null if the check still fails. Only the entry
     * count is checked, not the file names that configure expects.
     */
    private static String resolveCertPath() {
        String certDirPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File cloudPath = new File(certDirPath + File.separator + "certs");
        // The || chain short-circuits, so list() is called only once the path is known to be an
        // existing directory.
        if ((!cloudPath.exists()) || (!cloudPath.isDirectory()) || (cloudPath.list().length < 3)) {
            FileUtils2.copyFromAssets(context, "certs", cloudPath.getAbsolutePath());

            if ((!cloudPath.exists()) || (!cloudPath.isDirectory()) || (cloudPath.list().length < 3)) {
                Log.e("MyApp", "文件拷贝失败，将不会启动消息订阅");
                return null;
            } else {
                Log.d("MyApp", "证书拷贝成功");
            }
        } else {
            Log.d("MyApp", "找到证书文件，将开始消息通道");
        }

        Log.d("MyApp", "######## certPath:" + cloudPath.getAbsolutePath());
        return cloudPath.getAbsolutePath();
    }

    /**
     * Both derive helpers hand their arguments straight to MqttHelper and read no state held in
     * this class.
     */
    public static String derivePassword(String pwd){
        return MqttHelper.mqttClientGetPassword(pwd);

    }

    public static String deriveSecretKey(String clientId,String password){
        return MqttHelper.mqttClientGetSecretKey(clientId, password);

    }

    //alias 模板填充
    public static String fillTemplate(String aliasTopic,String deviceKey,String appName,String alias,String aliasType){
        // Each placeholder is replaced only when its value is non-null, and String.replace swaps
        // every occurrence. For example, "t/${alias}/${aliasType}" with alias "tv" and aliasType
        // null yields "t/tv/${aliasType}". A null or empty template comes back unchanged.
        String filledTopic = aliasTopic;
        if(  aliasTopic==null || aliasTopic.isEmpty()) {
            return filledTopic;
        }
        if(deviceKey !=null && filledTopic.contains("${DeviceKey}")) {
            filledTopic = filledTopic.replace("${DeviceKey}", deviceKey);
        }
        if(appName!=null && filledTopic.contains("${AppName}")) {
            filledTopic = filledTopic.replace("${AppName}", appName);

        }
        if( alias!=null &&filledTopic.contains("${alias}")) {
            filledTopic = filledTopic.replace("${alias}", alias);
        }
        if(aliasType!=null && filledTopic.contains("${aliasType}")) {
            filledTopic = filledTopic.replace("${aliasType}", aliasType);
        }
        return filledTopic;
    }

    /**
     * Passes 0 as the fifth MqttHelper argument; setOptionWithFlag lets the caller choose that
     * value.
     */
    public static void setOption(int id, int enable,String userValue, int option){
        MqttHelper.mqttClientOption(id, enable, userValue, option, 0);
    }

    public static void setOptionWithFlag(int id, int enable,String userValue, int option,int userConfig){
        MqttHelper.mqttClientOption(id, enable, userValue, option, userConfig);
    }

    public static void setContext(Context context){
        ClientConfig.context = context;
    }

    /**
     * Overwrites every stored key and resets domainName to empty. It then recomputes the three
     * certificate paths from the given directory, or from resolveCertPath when certDirPath is
     * null. If resolution fails, certDir is null and string concatenation produces paths that
     * begin with the text "null".
     */
    public static void configure(Context context,String clientId,String productKey,String deviceKey,String appName,String secretKey,String certDirPath) {

        // The context is stored first because resolveCertPath, called below, reads it.
        ClientConfig.context = context;
        ClientConfig.productKey = productKey;
        ClientConfig.deviceKey = deviceKey;
        ClientConfig.appName = appName;
        ClientConfig.secretKey = secretKey;
        ClientConfig.clientId = clientId;
        if( certDirPath==null) {
            certDir = ClientConfig.resolveCertPath();
        }else{
            certDir = certDirPath;
        }

        clientCertPath = certDir + File.separator + "client.pem";
        clientKeyPath = certDir + File.separator + "client-key.pem";
        trustStorePath = certDir + File.separator + "trust-store.pem";
        domainName = "";
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        ClientConfig.appName = appName;
    }

    public static String getClientCertPath() {
        return clientCertPath;
    }

    public static void setClientCertPath(String clientCertPath) {
        ClientConfig.clientCertPath = clientCertPath;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        ClientConfig.clientId = clientId;
    }

    public static String getClientKeyPath() {
        return clientKeyPath;
    }

    public static void setClientKeyPath(String clientKeyPath) {
        ClientConfig.clientKeyPath = clientKeyPath;
    }

    public static String getTrustStorePath() {
        return trustStorePath;
    }

    public static void setTrustStorePath(String trustStorePath) {
        ClientConfig.trustStorePath = trustStorePath;
    }

    public static String getDomainName() {
        return domainName;
    }

    public static void setDomainName(String domainName) {
        ClientConfig.domainName = domainName;
    }

    public static String getDeviceKey() {
        return deviceKey;
    }

    public static void setDeviceKey(String deviceKey) {
        ClientConfig.deviceKey = deviceKey;
    }

    public static Context getContext() {
        return context;
    }

    public static void setProductKey(String productKey) {
        ClientConfig.productKey = productKey;
    }

    public static String getProductKey() {
        return productKey;
    }

    public static void setSecretKey(String secretKey) {
        ClientConfig.secretKey = secretKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }


    /**
     * Stores only the directory. The three certificate paths keep the values configure derived, so
     * they must be set individually if the directory changes.
     */
    public static void setCertDir(String certDir) {
        ClientConfig.certDir = certDir;
    }

    public static String getCertDir() {
        return certDir;
    }



}
