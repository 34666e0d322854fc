/*
 * Builds SOAP 1.2 envelopes for ONVIF device, media, imaging and PTZ requests, posts them over
 * HTTP and reads fields out of the parsed replies. Each public method assembles a request body and
 * hands it to call. call wraps the body with envelope, adding a WS-Security digest header when the
 * device has an account, and returns a SoapResult. The method then copies the status into a
 * response bean through fill and reads values with first, text, intText or children. Media,
 * imaging and PTZ requests go to an address that serviceUrl learns from GetCapabilities and keeps
 * in a static map shared by all callers, so the first such request per device and service costs an
 * extra round trip.
 */
package com.zennetra.picamera.onvif.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.ImagingSettings;
import com.zennetra.picamera.onvif.bean.LocalTimeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.Profile;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * ONVIF SOAP calls to a LAN camera (device, media and PTZ services). All calls block: run them
 * off the main thread. The Sky settings commands travel as JSON text in the device service's
 * SendAuxiliaryCommand.
 */
public class OnvifUtils {
    private static final String TAG = "OnvifUtils";
    /**
     * Applies separately to connecting and to each read, so one request can wait for more than
     * five seconds in total.
     */
    private static final int TIMEOUT_MS = 5000;

    /**
     * These namespaces are declared once in envelope under the prefixes tds, trt, tptz, timg and
     * tt, which lets every request body use those prefixes without declaring them.
     */
    private static final String NS_DEVICE = "http://www.onvif.org/ver10/device/wsdl";
    private static final String NS_MEDIA = "http://www.onvif.org/ver10/media/wsdl";
    private static final String NS_PTZ = "http://www.onvif.org/ver20/ptz/wsdl";
    private static final String NS_IMAGING = "http://www.onvif.org/ver20/imaging/wsdl";
    private static final String NS_SCHEMA = "http://www.onvif.org/ver10/schema";

    /** Service address per device address and service name (Media, PTZ). */
    private static final Map<String, String> serviceUrls = new ConcurrentHashMap<>();

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private OnvifUtils() {
    }

    /** A SOAP reply: the HTTP status and the parsed body, or the fault text. */
    private static class SoapResult {
        /**
         * Stays -1 when the request fails before a status is read, for example when no address is
         * given or the connection throws. error stays null on a plain 200 reply.
         */
        int code = -1;
        Document document;
        String error;

        /**
         * Both parts are needed: a 200 reply with an empty body leaves document null, and a 200
         * reply carrying a SOAP fault has its code changed to 500 by call.
         */
        boolean ok() {
            return code == HttpURLConnection.HTTP_OK && document != null;
        }

        <T extends OnvifResponse> T fill(T response) {
            // Copies only the transport outcome into the bean. Callers fill it before parsing, and
            // may still set success to false afterwards when an expected element is missing.
            response.setSuccess(ok());
            response.setCode(code);
            response.setMessage(error);
            return response;
        }
    }

    // ---------------------------------------------------------------- transport

    private static String envelope(BaseDevice device, String body) {
        // The envelope and all prefixes are fixed text; only the body and the optional header vary
        // between requests.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"")
                .append(" xmlns:tds=\"").append(NS_DEVICE).append("\"")
                .append(" xmlns:trt=\"").append(NS_MEDIA).append("\"")
                .append(" xmlns:tptz=\"").append(NS_PTZ).append("\"")
                .append(" xmlns:timg=\"").append(NS_IMAGING).append("\"")
                .append(" xmlns:tt=\"").append(NS_SCHEMA).append("\">");
        String account = device.getAccount();
        String password = device.getPassword();
        // A header is sent only for a non-empty account with a non-null password. Otherwise the
        // request goes out unauthenticated, and the device decides whether to answer or fault.
        if (!TextUtils.isEmpty(account) && password != null) {
            sb.append("<s:Header>").append(securityHeader(account, password)).append("</s:Header>");
        }
        sb.append("<s:Body>").append(body).append("</s:Body></s:Envelope>");
        return sb.toString();
    }

    /** WS-Security UsernameToken with PasswordDigest = Base64(SHA1(nonce + created + password)). */
    private static String securityHeader(String account, String password) {
        // Builds a fresh nonce and timestamp on each call, so two requests never share the same
        // digest input. The SimpleDateFormat is local because that class cannot be shared between
        // threads.
        try {
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            // The created time has whole seconds and a literal Z, and it must be UTC because the
            // device checks it against its own clock.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String created = format.format(new Date());
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The digest input order is nonce bytes, then created text, then password. The raw
            // nonce is hashed, while its Base64 form is what goes into the Nonce element.
            sha1.update(nonce);
            sha1.update(created.getBytes(StandardCharsets.UTF_8));
            sha1.update(password.getBytes(StandardCharsets.UTF_8));
            String digest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
            return "<Security s:mustUnderstand=\"1\" xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
                    + "<UsernameToken><Username>" + escape(account) + "</Username>"
                    + "<Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest\">"
                    + digest + "</Password>"
                    + "<Nonce EncodingType=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary\">"
                    + Base64.encodeToString(nonce, Base64.NO_WRAP) + "</Nonce>"
                    + "<Created xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                    + created + "</Created></UsernameToken></Security>";
        } catch (Exception e) {
            Logger.error(TAG, "securityHeader:" + e);
            return "";
        }
    }

    /**
     * Performs one blocking POST and always returns a SoapResult instead of throwing. Any
     * exception, including a reply that is not XML, ends up as result.error, and the connection is
     * disconnected in every case.
     */
    private static SoapResult call(BaseDevice device, String url, String body) {
        SoapResult result = new SoapResult();
        if (device == null || TextUtils.isEmpty(url)) {
            result.error = "no device address";
            return result;
        }
        HttpURLConnection connection = null;
        try {
            byte[] data = envelope(device, body).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
            // Fixing the length from the already encoded bytes sends a Content-Length header and
            // streams the body without buffering it again.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream os = connection.getOutputStream();
            os.write(data);
            os.close();
            result.code = connection.getResponseCode();
            // getInputStream throws for status 400 and above, so the error stream is read there
            // instead. SOAP faults usually arrive with a 400 or 500 status, and their body still
            // needs parsing.
            InputStream is = result.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = readAll(is);
            if (reply.length > 0) {
                Document document = parse(reply);
                String fault = faultText(document);
                if (fault != null) {
                    result.error = fault;
                    // A fault inside a 200 reply is turned into 500 so that ok() reports failure.
                    // A status that is already an error is kept as the device sent it.
                    if (result.code == HttpURLConnection.HTTP_OK) {
                        result.code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                    }
                } else {
                    result.document = document;
                }
            }
            // Fills in a message for non-200 replies without a fault body, so callers get text
            // such as "http 401" instead of null.
            if (result.error == null && result.code != HttpURLConnection.HTTP_OK) {
                result.error = "http " + result.code;
            }
        } catch (Exception e) {
            Logger.error(TAG, "call " + url + " error:" + e);
            result.error = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads until end of stream and closes the stream. A null stream, which getErrorStream can
     * return, gives an empty array, and call then skips parsing.
     */
    private static byte[] readAll(InputStream is) throws java.io.IOException {
        if (is == null) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) > 0) {
            bos.write(buffer, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required: without it, getElementsByTagNameNS and getLocalName
        // used by the lookup helpers would not match elements by local name.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new ByteArrayInputStream(xml));
    }

    /**
     * Returns null when the reply has no Fault element anywhere. Otherwise it joins the text of
     * every Value (code and subcodes) and then the first Text reason, giving "code subcode reason"
     * separated by spaces.
     */
    private static String faultText(Document document) {
        NodeList faults = document.getElementsByTagNameNS("*", "Fault");
        if (faults.getLength() == 0) {
            return null;
        }
        Element fault = (Element) faults.item(0);
        StringBuilder sb = new StringBuilder();
        NodeList values = fault.getElementsByTagNameNS("*", "Value");
        for (int i = 0; i < values.getLength(); i++) {
            sb.append(values.item(i).getTextContent().trim()).append(' ');
        }
        String reason = text(fault, "Text");
        if (reason != null) {
            sb.append(reason);
        }
        return sb.toString().trim();
    }

    /**
     * Searches all descendants in document order, in any namespace, and returns the first match.
     * Because it is not limited to direct children, a name that appears at several depths resolves
     * to whichever occurrence comes first.
     */
    private static Element first(Node parent, String localName) {
        NodeList list = parent instanceof Document ? ((Document) parent).getElementsByTagNameNS("*", localName)
                : ((Element) parent).getElementsByTagNameNS("*", localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /**
     * Returns null when the element is missing and trimmed text when it exists. The text includes
     * the text of all nested elements.
     */
    private static String text(Node parent, String localName) {
        Element element = first(parent, localName);
        return element != null ? element.getTextContent().trim() : null;
    }

    /**
     * Parses through float and truncates, so "12.7" gives 12 and "-0.5" gives 0. Missing, empty or
     * non-numeric text gives def.
     */
    private static int intText(Node parent, String localName, int def) {
        String value = text(parent, localName);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return (int) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Unlike first, looks only at direct children. This keeps a profile's own Name apart from the
     * Name elements of configurations nested inside it.
     */
    private static List<Element> children(Element parent, String localName) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * Replaces & first, so the entities added by the later replacements are not escaped a second
     * time. Null becomes an empty string.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Address of a service (Media, PTZ) from GetCapabilities, kept per device address. Falls back
     * to the device service address when the device names none.
     */
    private static String serviceUrl(BaseDevice device, String service) {
        // The cache key joins the device address and service name, for example an address plus
        // "#Media". Only a non-empty XAddr found in a successful GetCapabilities reply is stored.
        // When the lookup fails, the device address is returned but not cached, so the next call
        // asks again.
        String key = device.getAddress() + "#" + service;
        String url = serviceUrls.get(key);
        if (url != null) {
            return url;
        }
        SoapResult result = call(device, device.getAddress(),
                "<tds:GetCapabilities><tds:Category>All</tds:Category></tds:GetCapabilities>");
        if (result.ok()) {
            // The service name is matched as a local name anywhere in the reply, so "Media", "PTZ"
            // or "Imaging" finds that capability block, and XAddr is read from inside it.
            Element capability = first(result.document, service);
            String xaddr = capability != null ? text(capability, "XAddr") : null;
            if (!TextUtils.isEmpty(xaddr)) {
                serviceUrls.put(key, xaddr);
                return xaddr;
            }
        }
        return device.getAddress();
    }

    // ---------------------------------------------------------------- device service

    public static OnvifResponse getDeviceInformation(OnvifDevice device) {
        // Each field is null when the device omits it. Fields are read only when the call
        // succeeded, so a failed call returns a bean with only status and message set.
        SoapResult result = call(device, device.getAddress(), "<tds:GetDeviceInformation/>");
        DeviceInformation information = result.fill(new DeviceInformation());
        if (result.ok()) {
            information.setManufacturer(text(result.document, "Manufacturer"));
            information.setModel(text(result.document, "Model"));
            information.setFirmwareVersion(text(result.document, "FirmwareVersion"));
            information.setSerialNumber(text(result.document, "SerialNumber"));
            information.setHardwareId(text(result.document, "HardwareId"));
        }
        return information;
    }

    /**
     * The device's UTC clock in milliseconds.
     */
    public static LocalTimeResponse getSystemDateAndTime(OnvifDevice device) {
        // Converts the reported UTC date and time fields into epoch milliseconds. A reply without
        // a UTCDateTime element is reported as a failure even though the call itself succeeded.
        SoapResult result = call(device, device.getAddress(), "<tds:GetSystemDateAndTime/>");
        LocalTimeResponse response = result.fill(new LocalTimeResponse());
        if (result.ok()) {
            Element utc = first(result.document, "UTCDateTime");
            if (utc == null) {
                response.setSuccess(false);
                response.setMessage("no UTCDateTime");
                return response;
            }
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Clearing resets every field, including milliseconds, so the result holds only the
            // reported fields and does not keep parts of the current time.
            calendar.clear();
            Element date = first(utc, "Date");
            Element time = first(utc, "Time");
            // The device's months count from 1 while Calendar counts from 0, so a reported Month
            // of 1 becomes Calendar month 0.
            calendar.set(intText(date, "Year", 1970), intText(date, "Month", 1) - 1, intText(date, "Day", 1),
                    intText(time, "Hour", 0), intText(time, "Minute", 0), intText(time, "Second", 0));
            response.setTimeStamp(calendar.getTimeInMillis());
        }
        return response;
    }

    /**
     * Sets the device clock by hand to the phone's UTC time, keeping the phone's time zone.
     */
    public static boolean syncSystemDateAndTime(OnvifDevice device) {
        // The calendar holds the current instant, read in UTC fields. The offset is taken at that
        // same instant, so any daylight-saving shift in effect now is folded into the offset, and
        // DaylightSavings is sent as false.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone zone = TimeZone.getDefault();
        // The offset is in whole minutes: UTC+5:30 gives 330, which the format below writes as
        // "UTC-05:30". An offset of 0 uses the plus branch and gives "UTC+00:00".
        int offsetMinutes = zone.getOffset(System.currentTimeMillis()) / 60000;
        // POSIX TZ strings count the other way round: UTC+8 is written CST-8.
        String posix = String.format(Locale.US, "UTC%s%02d:%02d", offsetMinutes > 0 ? "-" : "+",
                Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60);
        String body = "<tds:SetSystemDateAndTime>"
                + "<tds:DateTimeType>Manual</tds:DateTimeType>"
                + "<tds:DaylightSavings>false</tds:DaylightSavings>"
                + "<tds:TimeZone><tt:TZ>" + posix + "</tt:TZ></tds:TimeZone>"
                + "<tds:UTCDateTime>"
                + "<tt:Time><tt:Hour>" + calendar.get(Calendar.HOUR_OF_DAY) + "</tt:Hour>"
                + "<tt:Minute>" + calendar.get(Calendar.MINUTE) + "</tt:Minute>"
                + "<tt:Second>" + calendar.get(Calendar.SECOND) + "</tt:Second></tt:Time>"
                + "<tt:Date><tt:Year>" + calendar.get(Calendar.YEAR) + "</tt:Year>"
                + "<tt:Month>" + (calendar.get(Calendar.MONTH) + 1) + "</tt:Month>"
                + "<tt:Day>" + calendar.get(Calendar.DAY_OF_MONTH) + "</tt:Day></tt:Date>"
                + "</tds:UTCDateTime></tds:SetSystemDateAndTime>";
        // Only success or failure is reported. The fault text is dropped, apart from the log line
        // call writes when an exception occurs.
        return call(device, device.getAddress(), body).ok();
    }

    /**
     * Sent to the device service address. The reply is not parsed beyond status and fault.
     */
    public static OnvifResponse reboot(BaseDevice device) {
        return call(device, device.getAddress(), "<tds:SystemReboot/>").fill(new OnvifResponse());
    }

    /**
     * Requests a hard factory reset. Only status and fault text are reported back.
     */
    public static OnvifResponse restoreFactory(BaseDevice device) {
        return call(device, device.getAddress(),
                "<tds:SetSystemFactoryDefault><tds:FactoryDefault>Hard</tds:FactoryDefault></tds:SetSystemFactoryDefault>")
                .fill(new OnvifResponse());
    }

    /**
     * Sends one Sky settings command (JSON text) and returns the device's JSON answer, or null
     * when the call failed.
     */
    public static String callSkySystemData(OnvifDevice device, String json) {
        // The JSON is XML-escaped so that quotes, ampersands and angle brackets inside it cannot
        // break the envelope. The answer is the trimmed text of the first
        // AuxiliaryCommandResponse, or null when that element is absent.
        SoapResult result = call(device, device.getAddress(),
                "<tds:SendAuxiliaryCommand><tds:AuxiliaryCommand>" + escape(json)
                        + "</tds:AuxiliaryCommand></tds:SendAuxiliaryCommand>");
        if (!result.ok()) {
            Logger.error(TAG, "callSkySystemData failed:" + result.error);
            return null;
        }
        return text(result.document, "AuxiliaryCommandResponse");
    }

    // ---------------------------------------------------------------- media service

    public static OnvifResponse getProfiles(OnvifDevice device) {
        // Profiles are read only as direct children of GetProfilesResponse. Each one contributes
        // its direct Name, or null, and its token attribute. A reply without that response element
        // yields an empty list, not a failure.
        SoapResult result = call(device, serviceUrl(device, "Media"), "<trt:GetProfiles/>");
        OnvifProfiles profiles = result.fill(new OnvifProfiles());
        if (result.ok()) {
            List<Profile> list = new ArrayList<>();
            Element response = first(result.document, "GetProfilesResponse");
            if (response != null) {
                for (Element profile : children(response, "Profiles")) {
                    List<Element> names = children(profile, "Name");
                    String name = names.isEmpty() ? null : names.get(0).getTextContent().trim();
                    // getAttribute returns an empty string, not null, when the token attribute is
                    // missing.
                    list.add(new Profile(name, profile.getAttribute("token")));
                }
            }
            profiles.setProfileList(list);
        }
        return profiles;
    }

    /**
     * protocol is the transport ("RTSP", "UDP", "HTTP").
     */
    public static OnvifResponse getStreamUri(OnvifDevice device, String protocol, String profileToken) {
        // The stream type is always RTP-Unicast; only the transport protocol and the profile token
        // vary. Both are escaped before insertion.
        String body = "<trt:GetStreamUri><trt:StreamSetup>"
                + "<tt:Stream>RTP-Unicast</tt:Stream>"
                + "<tt:Transport><tt:Protocol>" + escape(protocol) + "</tt:Protocol></tt:Transport>"
                + "</trt:StreamSetup><trt:ProfileToken>" + escape(profileToken) + "</trt:ProfileToken></trt:GetStreamUri>";
        SoapResult result = call(device, serviceUrl(device, "Media"), body);
        GetStreamUriResponse response = result.fill(new GetStreamUriResponse());
        if (result.ok()) {
            response.setUrl(text(result.document, "Uri"));
        }
        return response;
    }

    /**
     * Text of the device's plain-text OSD, or null when it has none.
     */
    public static String getOsdName(OnvifDevice device) {
        // Returns the PlainText of the first TextString whose Type is exactly "Plain", scanning
        // all OSDs in document order. Other OSD types are skipped.
        SoapResult result = call(device, serviceUrl(device, "Media"), "<trt:GetOSDs/>");
        if (!result.ok()) {
            Logger.error(TAG, "getOsdName failed:" + result.error);
            return null;
        }
        NodeList texts = result.document.getElementsByTagNameNS("*", "TextString");
        for (int i = 0; i < texts.getLength(); i++) {
            Element textString = (Element) texts.item(i);
            if ("Plain".equals(text(textString, "Type"))) {
                return text(textString, "PlainText");
            }
        }
        return null;
    }

    /**
     * One encoder bean is built per direct Configurations child. Missing numbers default to 0. The
     * rate-control mode is CBR only when the ConstantBitRate attribute reads "true" in any letter
     * case, and VBR otherwise, including when the attribute is absent.
     */
    public static OnvifResponse getVideoEncoderConfigurations(OnvifDevice device) {
        SoapResult result = call(device, serviceUrl(device, "Media"), "<trt:GetVideoEncoderConfigurations/>");
        OnvifVideoEncoderList list = result.fill(new OnvifVideoEncoderList());
        if (result.ok()) {
            List<OnvifVideoEncoderList.VideoEncoder> encoders = new ArrayList<>();
            Element response = first(result.document, "GetVideoEncoderConfigurationsResponse");
            if (response != null) {
                for (Element configuration : children(response, "Configurations")) {
                    OnvifVideoEncoderList.VideoEncoder encoder = new OnvifVideoEncoderList.VideoEncoder();
                    encoder.setToken(configuration.getAttribute("token"));
                    encoder.setName(text(configuration, "Name"));
                    encoder.setEncode(text(configuration, "Encoding"));
                    Element resolution = first(configuration, "Resolution");
                    if (resolution != null) {
                        encoder.setWidth(intText(resolution, "Width", 0));
                        encoder.setHeight(intText(resolution, "Height", 0));
                    }
                    encoder.setQuality(intText(configuration, "Quality", 0));
                    Element rateControl = first(configuration, "RateControl");
                    if (rateControl != null) {
                        encoder.setFps(intText(rateControl, "FrameRateLimit", 0));
                        encoder.setBitrate(intText(rateControl, "BitrateLimit", 0));
                        encoder.setRateControl("true".equalsIgnoreCase(rateControl.getAttribute("ConstantBitRate"))
                                ? OnvifVideoEncoderList.RATE_CONTROL_CBR : OnvifVideoEncoderList.RATE_CONTROL_VBR);
                    }
                    // GovLength is found at any depth, so it is read from inside the
                    // encoding-specific block such as H264 without naming that block.
                    encoder.setGop(intText(configuration, "GovLength", 0));
                    encoders.add(encoder);
                }
            }
            list.setEncoderList(encoders);
        }
        return list;
    }

    /**
     * Options of one encoder configuration, keyed by encoding (JPEG, MPEG4, H264).
     */
    public static OnvifResponse getVideoEncoderConfigurationOptions(OnvifDevice device, String configurationToken) {
        // Looks for the JPEG, MPEG4 and H264 blocks as direct children of the first Options
        // element, and stores an entry only for the encodings present. Resolutions become strings
        // such as "1920*1080", and frame-rate and GOV ranges become "min max", for example "1 30".
        SoapResult result = call(device, serviceUrl(device, "Media"),
                "<trt:GetVideoEncoderConfigurationOptions><trt:ConfigurationToken>" + escape(configurationToken)
                        + "</trt:ConfigurationToken></trt:GetVideoEncoderConfigurationOptions>");
        OnvifVideoEncoderOptions options = result.fill(new OnvifVideoEncoderOptions());
        if (result.ok()) {
            Element root = first(result.document, "Options");
            if (root != null) {
                String[] encodings = {"JPEG", "MPEG4", "H264"};
                for (String encoding : encodings) {
                    List<Element> found = children(root, encoding);
                    if (found.isEmpty()) {
                        continue;
                    }
                    Element element = found.get(0);
                    OnvifVideoEncoderOptions.EncoderOptions item = new OnvifVideoEncoderOptions.EncoderOptions();
                    List<String> resolutions = new ArrayList<>();
                    for (Element resolution : children(element, "ResolutionsAvailable")) {
                        resolutions.add(intText(resolution, "Width", 0) + "*" + intText(resolution, "Height", 0));
                    }
                    item.setResolution(resolutions);
                    Element frameRate = first(element, "FrameRateRange");
                    if (frameRate != null) {
                        item.setFrameRatesSupported(intText(frameRate, "Min", 0) + " " + intText(frameRate, "Max", 0));
                    }
                    Element gov = first(element, "GovLengthRange");
                    if (gov != null) {
                        item.setGovLengthRange(intText(gov, "Min", 0) + " " + intText(gov, "Max", 0));
                    }
                    // Bitrate limits are in the extension of the same encoding.
                    Element bitrate = null;
                    // The bitrate range comes from Extension, under the child with the same
                    // encoding name. When no such block exists, the bitrate values are left unset
                    // instead of being set to 0.
                    Element extension = first(root, "Extension");
                    if (extension != null) {
                        List<Element> ext = children(extension, encoding);
                        if (!ext.isEmpty()) {
                            bitrate = first(ext.get(0), "BitrateRange");
                        }
                    }
                    if (bitrate != null) {
                        item.setBitrateMin(intText(bitrate, "Min", 0));
                        item.setBitrateMax(intText(bitrate, "Max", 0));
                    }
                    options.getMap().put(encoding, item);
                }
            }
        }
        return options;
    }

    /**
     * width and height are boxed and concatenated directly, so a null value is written as the text
     * "null". The H264 block with the GOP length is added only when the encoding is exactly
     * "H264". ForcePersistence asks the device to keep the change after a restart.
     */
    public static boolean setVideoEncoderConfiguration(OnvifDevice device, String token, String encode, Integer width,
                                                       Integer height, int rateControl, int fps, int bitrate, int gop) {
        String body = "<trt:SetVideoEncoderConfiguration>"
                + "<trt:Configuration token=\"" + escape(token) + "\">"
                + "<tt:Name>" + escape(token) + "</tt:Name>"
                + "<tt:UseCount>1</tt:UseCount>"
                + "<tt:Encoding>" + escape(encode) + "</tt:Encoding>"
                + "<tt:Resolution><tt:Width>" + width + "</tt:Width><tt:Height>" + height + "</tt:Height></tt:Resolution>"
                + "<tt:Quality>4</tt:Quality>"
                + "<tt:RateControl ConstantBitRate=\"" + (rateControl == OnvifVideoEncoderList.RATE_CONTROL_CBR) + "\">"
                + "<tt:FrameRateLimit>" + fps + "</tt:FrameRateLimit>"
                + "<tt:EncodingInterval>1</tt:EncodingInterval>"
                + "<tt:BitrateLimit>" + bitrate + "</tt:BitrateLimit></tt:RateControl>"
                + ("H264".equals(encode) ? "<tt:H264><tt:GovLength>" + gop + "</tt:GovLength><tt:H264Profile>Main</tt:H264Profile></tt:H264>" : "")
                + "<tt:Multicast><tt:Address><tt:Type>IPv4</tt:Type><tt:IPv4Address>0.0.0.0</tt:IPv4Address></tt:Address>"
                + "<tt:Port>0</tt:Port><tt:TTL>0</tt:TTL><tt:AutoStart>false</tt:AutoStart></tt:Multicast>"
                + "<tt:SessionTimeout>PT60S</tt:SessionTimeout>"
                + "</trt:Configuration><trt:ForcePersistence>true</trt:ForcePersistence></trt:SetVideoEncoderConfiguration>";
        SoapResult result = call(device, serviceUrl(device, "Media"), body);
        if (!result.ok()) {
            Logger.error(TAG, "setVideoEncoderConfiguration failed:" + result.error);
        }
        return result.ok();
    }

    // ---------------------------------------------------------------- imaging service

    /**
     * Picture values of the first video source.
     */
    public static ImagingSettings getImagingSettings(OnvifDevice device) {
        // Takes two calls: GetVideoSources supplies the token of the first video source, then
        // GetImagingSettings is sent to the imaging service with that token. The token is stored
        // on the result so setImagingSettings can send it back.
        ImagingSettings settings = new ImagingSettings();
        SoapResult sources = call(device, serviceUrl(device, "Media"), "<trt:GetVideoSources/>");
        if (!sources.ok()) {
            return sources.fill(settings);
        }
        Element source = first(sources.document, "VideoSources");
        if (source == null) {
            // fill returns the same bean, so marking failure here overrides the success that the
            // successful sources call would have set.
            sources.fill(settings).setSuccess(false);
            settings.setMessage("no video source");
            return settings;
        }
        String token = source.getAttribute("token");
        SoapResult result = call(device, serviceUrl(device, "Imaging"),
                "<timg:GetImagingSettings><timg:VideoSourceToken>" + escape(token)
                        + "</timg:VideoSourceToken></timg:GetImagingSettings>");
        // From here on, success and message reflect the imaging call only. The token is kept even
        // when that call fails.
        result.fill(settings);
        settings.setVideoSourceToken(token);
        if (result.ok()) {
            // Values are found at any depth and truncated to int, so a fractional brightness such
            // as 50.5 is read as 50. A missing value reads as 0.
            settings.setBrightness(intText(result.document, "Brightness", 0));
            settings.setContrast(intText(result.document, "Contrast", 0));
            settings.setSaturation(intText(result.document, "ColorSaturation", 0));
            settings.setSharpness(intText(result.document, "Sharpness", 0));
        }
        return settings;
    }

    public static boolean setImagingSettings(OnvifDevice device, ImagingSettings settings) {
        // Sends all four values together, so a setting the caller left unchanged is written back
        // as held in the bean. The bean is expected to carry the video source token from
        // getImagingSettings.
        String body = "<timg:SetImagingSettings><timg:VideoSourceToken>" + escape(settings.getVideoSourceToken())
                + "</timg:VideoSourceToken><timg:ImagingSettings>"
                + "<tt:Brightness>" + settings.getBrightness() + "</tt:Brightness>"
                + "<tt:ColorSaturation>" + settings.getSaturation() + "</tt:ColorSaturation>"
                + "<tt:Contrast>" + settings.getContrast() + "</tt:Contrast>"
                + "<tt:Sharpness>" + settings.getSharpness() + "</tt:Sharpness>"
                + "</timg:ImagingSettings><timg:ForcePersistence>true</timg:ForcePersistence></timg:SetImagingSettings>";
        SoapResult result = call(device, serviceUrl(device, "Imaging"), body);
        if (!result.ok()) {
            Logger.error(TAG, "setImagingSettings failed:" + result.error);
        }
        return result.ok();
    }

    // ---------------------------------------------------------------- PTZ service

    /**
     * Continuous pan/tilt at the given speeds (-1..1) until stopPtzMove.
     */
    public static boolean startPtzMove(OnvifDevice device, String profileToken, float x, float y) {
        // Speeds are written with Java's float text, so 0.5f becomes x="0.5". The camera keeps
        // moving after this returns, until a Stop arrives.
        String body = "<tptz:ContinuousMove><tptz:ProfileToken>" + escape(profileToken) + "</tptz:ProfileToken>"
                + "<tptz:Velocity><tt:PanTilt x=\"" + x + "\" y=\"" + y + "\"/></tptz:Velocity></tptz:ContinuousMove>";
        return call(device, serviceUrl(device, "PTZ"), body).ok();
    }

    public static boolean stopPtzMove(OnvifDevice device, String profileToken) {
        // Stops both pan/tilt and zoom movement for the profile, whichever of them is active.
        String body = "<tptz:Stop><tptz:ProfileToken>" + escape(profileToken) + "</tptz:ProfileToken>"
                + "<tptz:PanTilt>true</tptz:PanTilt><tptz:Zoom>true</tptz:Zoom></tptz:Stop>";
        return call(device, serviceUrl(device, "PTZ"), body).ok();
    }

    // ---------------------------------------------------------------- reset code

    /**
     * Verification code for a password reset, derived from the device's reset QR text. The
     * derivation rule is the device maker's and is not known to this project, so no code is made
     * here: the answer is empty and the server refuses the reset.
     */
    public static String getVerifyPassword(String qrContent) {
        return "";
    }
}
