/*
 * The constructor opens each socket once and passes it to serve or accept. Those record the socket
 * for close and run it on a daemon thread, and each TCP connection gets a daemon thread of its
 * own. Handlers share the LanCameraPart and lock on it while they read or change its address
 * fields. A socket that fails to open is only logged, so the other endpoints keep working and
 * rtspPort reports 554 when the RTSP listener is missing.
 */
package standin.cloud;

// Part of the LAN camera stand-in (LanCameraPart): its sockets on this machine. It answers
// WS-Discovery probes on 239.255.255.250:3702 and the JCO search, commands and IP changes on
// 230.230.230.230:8002 (both joined with address reuse), RTSP OPTIONS and DESCRIBE for its streams
// on a port of its own, and takes an OTA package on port 8006 as the app streams it.

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LanCameraLink {
    private static final String LOOPBACK = "127.0.0.1";
    private final LanCameraPart camera;
    private final List<Closeable> sockets = new CopyOnWriteArrayList<>();
    private ServerSocket rtsp;

    LanCameraLink(LanCameraPart camera) {
        this.camera = camera;
        try {
            MulticastSocket probes = new MulticastSocket(3702);
            probes.joinGroup(InetAddress.getByName("239.255.255.250"));
            serve("ws-discovery", probes, this::answerProbe);
        } catch (IOException e) {
            System.out.println("[lan-camera] no WS-Discovery: " + e);
        }
        try {
            MulticastSocket jco = new MulticastSocket(8002);
            jco.joinGroup(InetAddress.getByName("230.230.230.230"));
            serve("jco", jco, this::answerJco);
        } catch (IOException e) {
            System.out.println("[lan-camera] no JCO: " + e);
        }
        try {
            rtsp = new ServerSocket(0, 50, InetAddress.getByName(LOOPBACK));
            accept("rtsp", rtsp, this::rtspSession);
            ServerSocket ota = new ServerSocket();
            ota.setReuseAddress(true);
            ota.bind(new InetSocketAddress(LOOPBACK, 8006));
            accept("ota", ota, this::receivePackage);
        } catch (IOException e) {
            System.out.println("[lan-camera] socket: " + e);
        }
    }

    int rtspPort() {
        return rtsp == null ? 554 : rtsp.getLocalPort();
    }

    void close() {
        for (Closeable c : sockets) {
            try {
                c.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private interface Datagrams {
        void answer(DatagramSocket socket, DatagramPacket packet, String text) throws Exception;
    }

    private interface Session {
        void run(Socket socket) throws Exception;
    }

    private void serve(String name, DatagramSocket socket, Datagrams handler) {
        sockets.add(socket);
        daemon(name, () -> {
            byte[] buffer = new byte[16 * 1024];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    handler.answer(socket, packet, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    if (!socket.isClosed()) {
                        System.out.println("[lan-camera] " + name + ": " + e);
                    }
                }
            }
        });
    }

    private void accept(String name, ServerSocket server, Session session) {
        sockets.add(server);
        daemon(name, () -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    daemon(name, () -> {
                        try (Socket s = socket) {
                            session.run(s);
                        } catch (Exception e) {
                            System.out.println("[lan-camera] " + name + ": " + e);
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, "lan-camera-" + name);
        t.setDaemon(true);
        t.start();
    }

    private static String group(String regex, String text) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1).trim() : null;
    }

    private static void send(DatagramSocket socket, String text, InetSocketAddress to) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    // ------------------------------------------------------------------ WS-Discovery

    /** A probe for network video transmitters (or for anything) gets a ProbeMatch to its sender. */
    private void answerProbe(DatagramSocket socket, DatagramPacket packet, String probe) throws IOException {
        if (!probe.contains("Probe>") && !probe.contains("Probe ") || probe.contains("ProbeMatches")) {
            return;
        }
        String types = group("<(?:\\w+:)?Types[^>]*>([^<]*)<", probe);
        if (types != null && !types.isEmpty() && !types.contains("NetworkVideoTransmitter")) {
            return;
        }
        String messageId = group("<(?:\\w+:)?MessageID[^>]*>([^<]*)<", probe);
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
                + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\""
                + " xmlns:dn=\"http://www.onvif.org/ver10/network/wsdl\"><s:Header>"
                + LanCameraPart.el("a:MessageID", "uuid:" + UUID.randomUUID())
                + (messageId == null ? "" : LanCameraPart.el("a:RelatesTo", messageId))
                + LanCameraPart.el("a:To", "http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous")
                + LanCameraPart.el("a:Action", "http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches")
                + "</s:Header><s:Body><d:ProbeMatches><d:ProbeMatch><a:EndpointReference>"
                + LanCameraPart.el("a:Address", camera.uuid()) + "</a:EndpointReference>"
                + LanCameraPart.el("d:Types", "dn:NetworkVideoTransmitter")
                + LanCameraPart.el("d:Scopes", "onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/hardware/"
                + camera.str("model") + " onvif://www.onvif.org/name/" + camera.str("manufacturer"))
                + LanCameraPart.el("d:XAddrs", camera.deviceServiceUrl())
                + LanCameraPart.el("d:MetadataVersion", 1)
                + "</d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
        send(socket, reply, (InetSocketAddress) packet.getSocketAddress());
        System.out.println("[lan-camera] ProbeMatch to " + packet.getSocketAddress());
    }

    // ------------------------------------------------------------------ JCO

    /** Search, then commands and IP changes for this camera's id ("ID=<id>#JcpCmd=<command>"). */
    private void answerJco(DatagramSocket socket, DatagramPacket packet, String text) throws Exception {
        if (text.startsWith("SEARCH * HDS/1.0")) {
            String localIp = group("LOCALIP=([^#]*)#", text);
            String localPort = group("LOCALPORT=([^#]*)#", text);
            String[] address = address();
            String reply = "HDS/1.0 200 OK\nDevice-ID: " + camera.jcoId() + "\nDevice-IP: " + address[0]
                    + "\nDevice-SubMask: " + address[1] + "\nDevice-GateWay: " + address[2]
                    + "\nDevice-DevType: " + camera.str("model") + "\nDevice-VerServer: " + camera.firmware + "\n";
            send(socket, reply, new InetSocketAddress(localIp != null ? InetAddress.getByName(localIp) : packet.getAddress(),
                    localPort != null ? Integer.parseInt(localPort) : packet.getPort()));
            return;
        }
        if (!text.startsWith("JCPMETHOD * HDS/1.0") || !camera.jcoId().equals(group("ID=([^#]*)#", text))) {
            return;
        }
        String command = group("JcpCmd=([^#]*)", text);
        System.out.println("[lan-camera] JCO " + command);
        synchronized (camera) {
            if (command.startsWith("sysctrl -act set -cmd 0")) {
                camera.bootTime = System.currentTimeMillis();
            } else if (command.startsWith("sysctrl -act set -cmd 2")) {
                camera.restoreFactory();
            } else if (command.startsWith("ethcfg -act set")) {
                camera.ip = group("-ethip (\\S+)", command);
                camera.mask = group("-ethmask (\\S+)", command);
                camera.gateway = group("-ethgw (\\S+)", command);
            } else {
                return;
            }
        }
        send(socket, "HDS/1.0 200 OK\r\nID=" + camera.jcoId() + "#[Success]", (InetSocketAddress) packet.getSocketAddress());
    }

    /** Address, mask and gateway: as last set, else the camera's host in the subnet of its interface. */
    private String[] address() throws IOException {
        synchronized (camera) {
            if (camera.ip != null) {
                return new String[]{camera.ip, camera.mask, camera.gateway};
            }
        }
        InetAddress host = InetAddress.getByName(camera.host());
        int prefix = 24;
        NetworkInterface nif = NetworkInterface.getByInetAddress(host);
        if (nif != null) {
            for (InterfaceAddress a : nif.getInterfaceAddresses()) {
                if (a.getAddress().equals(host)) {
                    prefix = a.getNetworkPrefixLength();
                }
            }
        }
        byte[] b = host.getAddress();
        int ip = (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
        int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
        return new String[]{host.getHostAddress(), dotted(mask), dotted((ip & mask) + 1)};
    }

    private static String dotted(int v) {
        return (v >>> 24) + "." + (v >>> 16 & 0xFF) + "." + (v >>> 8 & 0xFF) + "." + (v & 0xFF);
    }

    // ------------------------------------------------------------------ RTSP and OTA

    /** RTSP/1.0 requests on one connection: OPTIONS, and DESCRIBE with an SDP for a stream it has. */
    private void rtspSession(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String request;
        while ((request = readHead(in)) != null) {
            String[] line = request.split("\r?\n")[0].split(" ");
            String cseq = group("(?i)CSeq:\\s*(\\d+)", request);
            String head = "CSeq: " + (cseq == null ? "0" : cseq) + "\r\n";
            String reply;
            if (line.length < 3) {
                reply = "RTSP/1.0 400 Bad Request\r\n" + head + "\r\n";
            } else if ("OPTIONS".equals(line[0])) {
                reply = "RTSP/1.0 200 OK\r\n" + head + "Public: OPTIONS, DESCRIBE\r\n\r\n";
            } else if ("DESCRIBE".equals(line[0])) {
                String path = URI.create(line[1]).getPath().replaceFirst("^/", "");
                int[] size = camera.streamSize(path);
                if (size == null) {
                    reply = "RTSP/1.0 404 Not Found\r\n" + head + "\r\n";
                } else {
                    String sdp = "v=0\r\no=- " + camera.bootTime + " 1 IN IP4 " + LOOPBACK + "\r\ns=" + camera.str("model")
                            + "\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\nm=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n"
                            + "a=framesize:96 " + size[0] + "-" + size[1] + "\r\na=x-dimensions:" + size[0] + "," + size[1]
                            + "\r\na=control:track1\r\n";
                    byte[] body = sdp.getBytes(StandardCharsets.UTF_8);
                    reply = "RTSP/1.0 200 OK\r\n" + head + "Content-Base: " + line[1] + "/\r\nContent-Type: application/sdp\r\n"
                            + "Content-Length: " + body.length + "\r\n\r\n" + sdp;
                }
            } else {
                // RFC 2326 requires an RTSP server to also handle SETUP, PLAY and TEARDOWN, but
                // this stub answers them with 405. A client can fetch an SDP here but never gets
                // any media.
                reply = "RTSP/1.0 405 Method Not Allowed\r\n" + head + "Allow: OPTIONS, DESCRIBE\r\n\r\n";
            }
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** The request line and headers up to the blank line (a request body is read and dropped). */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            String text = head.toString("UTF-8");
            if (text.endsWith("\r\n\r\n") || text.endsWith("\n\n")) {
                String length = group("(?i)Content-Length:\\s*(\\d+)", text);
                for (int n = length == null ? 0 : Integer.parseInt(length); n > 0 && in.read() >= 0; n--) {
                    // body ignored
                }
                return text;
            }
        }
        return null;
    }

    /** The package as PackageSender streams it: raw bytes until the connection closes. */
    private void receivePackage(Socket socket) throws IOException {
        ByteArrayOutputStream pkg = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = socket.getInputStream();
        for (int n; (n = in.read(buffer)) > 0; ) {
            pkg.write(buffer, 0, n);
        }
        System.out.println("[lan-camera] OTA package " + pkg.size() + " bytes, md5 " + LanCameraPart.md5(pkg.toByteArray()));
        camera.install(pkg.toByteArray());
    }
}
