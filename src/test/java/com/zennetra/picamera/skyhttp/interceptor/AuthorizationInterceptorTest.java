package com.zennetra.picamera.skyhttp.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What every request to the account server carries, before and after login. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationInterceptorTest {

    private HttpServer server;
    private String base;
    private final List<String[]> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            seen.add(new String[]{exchange.getRequestHeaders().getFirst("Authorization"),
                    exchange.getRequestHeaders().getFirst("Blade-Auth"),
                    exchange.getRequestURI().getQuery()});
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // the session manager outlives a test: start signed out
        SessionManager.getInstance().setLoginUser(null);
    }

    @After
    public void stopServer() {
        server.stop(0);
        SessionManager.getInstance().setLoginUser(null);
    }

    private String[] send(Request request) throws Exception {
        // the chain the account and video call clients use
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new RequestHeaderInterceptor())
                .addNetworkInterceptor(new AuthorizationInterceptor())
                .addNetworkInterceptor(new CommonParamsInterceptor())
                .build();
        client.newCall(request).execute().close();
        return seen.get(seen.size() - 1);
    }

    @Test
    public void theUsersTokenTravelsOnceLoggedIn() throws Exception {
        String[] anonymous = send(new Request.Builder().url(base + "/user/info").build());
        assertTrue(anonymous[0].startsWith("Basic "));
        String pair = new String(Base64.getDecoder().decode(anonymous[0].substring(6)), StandardCharsets.UTF_8);
        assertTrue(pair.contains(":"));
        assertNull(anonymous[1]);
        assertEquals("clientId=444", anonymous[2]);

        SessionManager.getInstance().setLoginUser(new LoginUser("open", "user", "tok-1", "refresh", "138", "0"));
        String[] signedIn = send(new Request.Builder().url(base + "/user/info?clientId=9")
                .header("Authorization", "Basic own").build());
        assertEquals("Basic own", signedIn[0]);
        assertEquals("bearer tok-1", signedIn[1]);
        assertEquals("clientId=9", signedIn[2]);
    }
}
