package standin.cloud;

// Stand-in for the vendor cloud: its push channel. An MQTT broker (moquette) on this machine takes
// the app's push client (the native helper's stand-in hands on to Paho), which signs in with the
// password derived from its user id; the cloud publishes to each account's alias topic what the
// vendor cloud pushes: a friend request, a share notice, an alarm event (with its title), a password
// changed on another phone, a banner with a picture it serves, the prompts to renew cloud storage or
// a 4G data plan, a storage card error, the unattended call service, a web page. Publish by calling
// its methods, or POST /push/publish {"phone": ..., "kind": "friendRequest|shareNotice|alarm|
// passwordChanged|banner|renewCloudStorage|renewDataPackage|tfCardError|unattended|promo",
// "title": the alarm's, "iotId": the device (else the account's own)}. Nothing is published while
// no client has asked for the broker.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennetra.cloud.jnilib.MqttHelper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

import javax.imageio.ImageIO;

public final class PushPart implements StandinCloud.Part, java.io.Closeable {
    private final Server broker = new Server();
    private StandinCloud cloud;

    private boolean started;
    private int port;

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        cloud.route("GET", "/push/broker", call -> {
            broker();
            return StandinCloud.Reply.json("{\"port\":" + port + "}");
        });
        cloud.route("GET", "/push/banner.png", call -> new StandinCloud.Reply(200, "image/png", banner()));
        cloud.route("POST", "/push/publish", this::publishCall);
    }

    /** The broker, started on first use on a free port of this machine. */
    private synchronized Server broker() {
        if (!started) {
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException("no free port for the push broker", e);
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("websocket_port", "disabled");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("telemetry_enabled", "false");
            config.setProperty("allow_anonymous", "false");
            IAuthenticator signIn = (clientId, user, password) -> password != null && user != null
                    && new String(password, StandardCharsets.UTF_8).equals(MqttHelper.mqttClientGetPassword(user));
            IAuthorizatorPolicy topics = new IAuthorizatorPolicy() {
                @Override
                public boolean canWrite(Topic topic, String user, String client) {
                    return topic.toString().startsWith("/sdt/up/");
                }

                @Override
                public boolean canRead(Topic topic, String user, String client) {
                    return topic.toString().equals(aliasTopic(user));
                }
            };
            try {
                broker.startServer(new MemoryConfig(config), Collections.emptyList(), null, signIn, topics);
            } catch (IOException e) {
                throw new IllegalStateException("push broker not started", e);
            }
            started = true;
            // the broker binds its port in the background: wait until it takes connections
            for (int i = 0; i < 100; i++) {
                try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException notYet) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        return broker;
    }

    @Override
    public synchronized void close() {
        if (started) {
            broker.stopServer();
            started = false;
        }
    }

    static String aliasTopic(String userId) {
        return MqttHelper.mqttClientGetAlias().replace("${aliasType}", "userId").replace("${alias}", userId);
    }

    /** Publishes a message to the account's topic. */
    public void publish(CloudState.Account to, JsonObject message) {
        synchronized (this) {
            if (!started) {
                return;
            }
        }
        message.addProperty("messageCreateTime", System.currentTimeMillis());
        broker().internalPublish(MqttMessageBuilders.publish().topicName(aliasTopic(to.id)).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(message.toString(), StandardCharsets.UTF_8)).build(), "standin-cloud");
    }

    /** A dialog message with its buttons: {id, type, text}; type 3 runs the action of the same id. */
    private static JsonObject dialog(String title, String text, JsonArray actions, String[]... buttons) {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", 1);
        message.addProperty("messageTitle", title);
        message.addProperty("messageText", text);
        message.addProperty("messageBody", actions.toString());
        JsonArray list = new JsonArray();
        for (String[] b : buttons) {
            JsonObject button = new JsonObject();
            button.addProperty("buttonId", b[0]);
            button.addProperty("buttonType", Integer.parseInt(b[1]));
            button.addProperty("buttonText", b[2]);
            list.add(button);
        }
        message.add("buttonSetUps", list);
        return message;
    }

    private static JsonArray action(String command, String buttonId, String clientId, String sn) {
        JsonObject action = new JsonObject();
        action.addProperty("cmd_name", command);
        action.addProperty("button_id", buttonId);
        action.addProperty("clientId", clientId);
        action.addProperty("sn", sn);
        JsonArray actions = new JsonArray();
        actions.add(action);
        return actions;
    }

    private static String name(CloudState.Account account) {
        return account.nickName != null ? account.nickName : account.phone;
    }

    public void friendRequest(CloudState.Account to, CloudState.Account from) {
        publish(to, dialog("Friend request", name(from) + " wants to add you as a friend",
                action("SK_PUSHMESSAGE_SHARE_DEVICE", "view", null, null), new String[]{"close", "1", "Later"},
                new String[]{"view", "3", "View"}));
    }

    public void shareNotice(CloudState.Account to, CloudState.Account from, CloudState.Device device) {
        publish(to, dialog("Device shared", name(from) + " shared "
                        + (device.nickName != null ? device.nickName : device.deviceName) + " with you",
                action("SK_PUSHMESSAGE_SHARE_DEVICE", "view", null, device.str("sn")), new String[]{"close", "1", "Later"},
                new String[]{"view", "3", "View"}));
    }

    public void alarm(CloudState.Account to, CloudState.Device device, String event) {
        publish(to, dialog("Alarm", (device.nickName != null ? device.nickName : device.deviceName) + ": " + event,
                new JsonArray(), new String[]{"close", "1", "OK"}));
    }

    /** A prompt about a device with a button running the command: renew its cloud storage or data plan, its card, its call service. */
    public void devicePrompt(CloudState.Account to, CloudState.Device device, String command, String title, String text) {
        publish(to, dialog(title, (device.nickName != null ? device.nickName : device.deviceName) + ": " + text,
                action(command, "view", null, device.deviceName), new String[]{"close", "1", "Later"},
                new String[]{"view", "3", "View"}));
    }

    /** A web-page message: the app opens the page (the cloud market web app). */
    public void webPage(CloudState.Account to) {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", 3);
        message.addProperty("fileName", cloud.baseUrl() + "/webapp/#/homePage");
        publish(to, message);
    }

    /** The account's password was changed on the phone with this client id (the app there skips it). */
    public void passwordChanged(CloudState.Account to, String clientId) {
        publish(to, dialog("Password changed", "The password of " + to.phone + " was changed on another phone. Sign in again.",
                action("SK_PUSHMESSAGE_MODIFY_PASSWORD", "login", clientId, null), new String[]{"login", "3", "Sign in"}));
    }

    /** A banner: the picture this cloud serves, shown once the app has loaded it. */
    public void banner(CloudState.Account to) {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", 2);
        message.addProperty("fileName", cloud.baseUrl() + "/push/banner.png");
        message.addProperty("imgWidthAndHight", "720*360");
        JsonArray buttons = new JsonArray();
        JsonObject button = new JsonObject();
        button.addProperty("imgButtonType", 2);
        button.addProperty("jumpAroundUrl", cloud.baseUrl() + "/push/banner.png");
        buttons.add(button);
        message.add("imgButtons", buttons);
        publish(to, message);
    }

    /** The banner picture: one plain colour. */
    private static byte[] banner() throws IOException {
        BufferedImage image = new BufferedImage(720, 360, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 720; x++) {
                image.setRGB(x, y, 0x1565C0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private StandinCloud.Reply publishCall(StandinCloud.Call call) {
        CloudState.Account to = cloud.state.accountByPhone(String.valueOf(call.param("phone")));
        if (to == null) {
            return StandinCloud.Reply.notFound("account " + call.param("phone"));
        }
        CloudState.Account from = to;
        for (CloudState.Account a : cloud.state.accounts()) {
            from = a != to ? a : from;
        }
        CloudState.Device device = cloud.state.devices().isEmpty() ? null : cloud.state.devices().get(0);
        for (CloudState.Device d : cloud.state.devices()) {
            device = to.id.equals(d.owner) ? d : device;
        }
        if (call.param("iotId") != null) {
            device = cloud.state.device(call.param("iotId"));
        }
        if (device == null) {
            return StandinCloud.Reply.notFound("device " + call.param("iotId"));
        }
        switch (String.valueOf(call.param("kind"))) {
            case "friendRequest":
                friendRequest(to, from);
                break;
            case "shareNotice":
                shareNotice(to, from, device);
                break;
            case "alarm":
                if (call.param("title") == null) {
                    return StandinCloud.Reply.notFound("alarm title");
                }
                alarm(to, device, call.param("title"));
                break;
            case "renewCloudStorage":
                devicePrompt(to, device, "SK_PUSHMESSAGE_RENEW_CLOUDSTORAGE", "Cloud storage", "its cloud storage runs out soon");
                break;
            case "renewDataPackage":
                devicePrompt(to, device, "SK_PUSHMESSAGE_RENEW_DATAPACKAGE", "4G data", "its data plan runs out soon");
                break;
            case "tfCardError":
                devicePrompt(to, device, "SK_PUSHMESSAGE_TFCARD_ERROR", "Storage card", "its storage card has an error");
                break;
            case "unattended":
                devicePrompt(to, device, "SK_PUSHMESSAGE_SET_UNATTENDED", "Unattended service", "set up its unattended call service");
                break;
            case "promo":
                webPage(to);
                break;
            case "passwordChanged":
                passwordChanged(to, "another-phone");
                break;
            case "banner":
                banner(to);
                break;
            default:
                return StandinCloud.Reply.notFound("kind " + call.param("kind"));
        }
        return StandinCloud.Reply.json("{\"code\":200}");
    }
}
