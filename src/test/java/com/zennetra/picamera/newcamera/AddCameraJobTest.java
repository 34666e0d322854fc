/*
 * Drives the wireless camera setup screens from a hand-built SetupInfo, building each screen from
 * the intent the previous one started. In the sound-wave test, the 16-bit PCM written to
 * AudioTrack is captured, split into marker and symbol windows, decoded with Goertzel filters and
 * compared byte for byte with a backslash-marked SSID and password payload followed by a CRC-8.
 * The QR test decodes the code image the QR screen writes to its cache. The third test backs out
 * of the sound-wave screen at once and requires that no uncaught exception reaches the main
 * thread. waitFor mixes real sleeps with main-looper idling, because audio writes, file writes and
 * timers run off the test thread.
 */
package com.zennetra.picamera.newcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.newcamera.wireless.AcousticSendActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.newcamera.wireless.WifiInfoInputActivity;
import com.zennetra.picamera.newcamera.wireless.WifiInfoQrCodeActivity;
import com.zennetra.picamera.utils.QrCodeUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Adding a camera (the stand-in cloud answering): the Wi-Fi name and password go to a wireless
 * camera as a sound wave or as a QR code it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobTest {
    /**
     * The decoding below treats the captured PCM as 16000 samples per second. MARKER is 1600
     * samples (100 ms) and SYMBOL is 800 samples (50 ms).
     */
    private static final int RATE = 16000;
    private static final int MARKER = RATE / 10;   // 100 ms start and end tones
    private static final int SYMBOL = RATE / 20;   // 50 ms per 4-bit symbol

    /**
     * Filled by AudioTrack writes that may come from another thread. It is read and written only
     * while holding its own lock.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder =
            (track, data, format) -> {
                synchronized (pcm) {
                    pcm.write(data, 0, data.length);
                }
            };

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @After
    public void tearDown() {
        // The listener is kept in a static registry, so it is removed after each test to stop it
        // recording in later tests.
        ShadowAudioTrack.removeAudioDataListener(recorder);
    }

    @Test
    public void wifiSetupSendsNameAndPasswordAsSoundWave() {
        Application app = RuntimeEnvironment.getApplication();
        // What the scan screen hands on for a wireless camera whose product sets up by sound wave.
        SetupInfo setup = new SetupInfo();
        setup.setProductKey("pk-cam");
        setup.setDeviceName("dn-cam");
        setup.setNetworkType("wireless");
        setup.setSupports5G(false);
        setup.setSetupWay(SetupWay.fromTag("Soundwave"));
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        // Starting from the scan screen only records an intent. nextScreen picks it up and the
        // next screen is built from it.
        InitDeviceActivity.start(scan, setup);

        InitDeviceActivity init = Robolectric.buildActivity(InitDeviceActivity.class, nextScreen(app)).setup().get();
        init.findViewById(R.id.view_next_step).performClick();
        Intent toWifi = nextScreen(app);
        assertEquals(WifiInfoInputActivity.class.getName(), toWifi.getComponent().getClassName());

        WifiInfoInputActivity wifi = Robolectric.buildActivity(WifiInfoInputActivity.class, toWifi).setup().get();
        ((EditText) wifi.findViewById(R.id.view_input_wifi)).setText("Home");
        ((EditText) wifi.findViewById(R.id.view_input_password)).setText("www12345");
        wifi.findViewById(R.id.view_confirm).performClick();
        Intent toSend = nextScreen(app);
        assertEquals(AcousticSendActivity.class.getName(), toSend.getComponent().getClassName());
        // Everything typed so far travels on under "extra_setup_info".
        SetupInfo sent = toSend.getParcelableExtra("extra_setup_info");
        assertEquals("Home", sent.getSsid());
        assertEquals("www12345", sent.getPassword());

        // Registered just before the acoustic screen is built, so no earlier audio is counted.
        ShadowAudioTrack.addAudioDataListener(recorder);
        AcousticSendActivity acoustic = Robolectric.buildActivity(AcousticSendActivity.class, toSend).setup().get();
        Button send = acoustic.findViewById(R.id.view_button);
        // the button unlocks 5 s after the screen shows
        waitFor(send::isEnabled, 15000);
        send.performClick();

        // Expected payload: backslash-1, the SSID, backslash-2, the password, backslash-3. That is
        // 2 + 4 + 2 + 8 + 2 = 18 bytes.
        byte[] text = "\\1Home\\2www12345\\3".getBytes(StandardCharsets.UTF_8);
        // Two markers plus two symbols for each of the 18 text bytes and the CRC byte: 3200 + 19 ×
        // 1600 = 33600 samples.
        int samples = 2 * MARKER + (text.length + 1) * 2 * SYMBOL;
        // Each sample is two bytes, so this waits for 67200 bytes.
        waitFor(() -> size() >= samples * 2, 15000);
        short[] wave = samples();
        // Exactly the expected length: no padding or extra round may follow.
        assertEquals(samples, wave.length);

        // The first 1600 samples must be strongest at 5600 Hz and the last 1600 at 6000 Hz, with
        // the repeat tone tested as a rival.
        assertEquals(5600, strongest(wave, 0, MARKER, 5600, 6000, 5200));
        assertEquals(6000, strongest(wave, wave.length - MARKER, MARKER, 5600, 6000, 5200));

        // Symbols: nibble n sounds at 1760 + 200 n Hz; a nibble equal to the one before it sounds
        // as the 5200 Hz repeat tone (and the one after a repeat is sent plainly again).
        int[] candidates = new int[17];
        // Nibble tones run from 1760 Hz (n = 0) to 4760 Hz (n = 15); index 16 is the repeat tone.
        for (int n = 0; n < 16; n++) {
            candidates[n] = 1760 + 200 * n;
        }
        candidates[16] = 5200;
        List<Integer> nibbles = new ArrayList<>();
        int repeats = 0;
        int previous = -1;
        // The message has 38 symbols, each 800 samples long, starting right after the start
        // marker.
        for (int s = 0; s < (text.length + 1) * 2; s++) {
            int freq = strongest(wave, MARKER + s * SYMBOL, SYMBOL, candidates);
            int nibble;
            // A repeat tone stands for the last decoded nibble. Resetting previous lets the next
            // plain tone equal it, as in 7 R 7.
            if (freq == 5200) {
                nibble = nibbles.get(nibbles.size() - 1);
                repeats++;
                previous = -1;
            } else {
                // For example, 3160 Hz gives (3160 − 1760) / 200 = 7.
                nibble = (freq - 1760) / 200;
                // A plain tone may not repeat the nibble just before it; that case must have been
                // sent as the repeat tone.
                assertTrue("plain tone for a repeated nibble at symbol " + s, nibble != previous);
                previous = nibble;
            }
            nibbles.add(nibble);
        }
        byte[] decoded = new byte[text.length + 1];
        for (int i = 0; i < decoded.length; i++) {
            // The high nibble comes first, so nibbles 5 and 12 make 0x5C.
            decoded[i] = (byte) (nibbles.get(2 * i) << 4 | nibbles.get(2 * i + 1));
        }
        for (int i = 0; i < text.length; i++) {
            assertEquals("byte " + i, text[i], decoded[i]);
        }
        // The last byte is masked to 0–255 before comparing, because Java bytes are signed.
        assertEquals(crc8(text), decoded[text.length] & 0xff);
        // "www" is 7 7 7 7 7 7: sent 7 R 7 R 7 R
        assertTrue(repeats >= 3);

        // Once the round is over the button moves on to the wait for the camera.
        String next = acoustic.getString(R.string.next_step);
        // The button text turning to next_step marks the end of the sound round.
        waitFor(() -> next.contentEquals(send.getText()), 15000);
        send.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(acoustic.findViewById(R.id.view_countdown_bar));

        // No camera reports back within 90 s: the setup gives up and offers to try again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        Intent failed = nextScreen(app);
        assertEquals(TimeoutFailedActivity.class.getName(), failed.getComponent().getClassName());
        // The failure screen gets the same SetupInfo, so a retry keeps the SSID.
        assertEquals("Home", ((SetupInfo) failed.getParcelableExtra("extra_setup_info")).getSsid());
        assertTrue(acoustic.isFinishing());
    }

    @Test
    public void qrCodeWayShowsNameAndPasswordAsACodeForTheCamera() {
        SetupInfo setup = new SetupInfo();
        setup.setProductKey("pk-cam");
        setup.setDeviceName("dn-cam");
        setup.setNetworkType("wireless");
        setup.setSetupWay(SetupWay.fromTag("QRcode"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiInfoInputActivity.class)
                .putExtra("extra_setup_info", setup);
        WifiInfoInputActivity wifi = Robolectric.buildActivity(WifiInfoInputActivity.class, intent).setup().get();
        ((EditText) wifi.findViewById(R.id.view_input_wifi)).setText("Home");
        ((EditText) wifi.findViewById(R.id.view_input_password)).setText("pw 1");
        wifi.findViewById(R.id.view_confirm).performClick();
        // With the QRcode way, confirm leads to the code screen instead of the sound-wave screen.
        Intent toCode = nextScreen(RuntimeEnvironment.getApplication());
        assertEquals(WifiInfoQrCodeActivity.class.getName(), toCode.getComponent().getClassName());

        WifiInfoQrCodeActivity code = Robolectric.buildActivity(WifiInfoQrCodeActivity.class, toCode).setup().get();
        File file = new File(code.getCacheDir(), "qrCode/wifi.jpeg");
        waitFor(() -> ((ImageView) code.findViewById(R.id.view_qr_code)).getDrawable() != null, 15000);
        // the file is written on a worker thread: read it once it holds a whole code
        waitFor(() -> readCode(file) != null, 15000);
        // The code carries the same backslash markers as the sound wave but ends after the
        // password, with no closing marker.
        assertEquals("\\1Home\\2pw 1", readCode(file));
    }

    @Test
    public void leavingTheSoundWaveScreenBeforeTheProductArrivesKeepsTheAppUp() {
        SetupInfo setup = new SetupInfo();
        setup.setProductKey("pk-cam");
        setup.setDeviceName("dn-cam");
        setup.setNetworkType("wireless");
        setup.setSetupWay(SetupWay.fromTag("Soundwave"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcousticSendActivity.class)
                .putExtra("extra_setup_info", setup);
        // what would end the app's process on a phone
        List<Throwable> crashes = new ArrayList<>();
        // The handler belongs to the shared test thread, so it is restored in finally even if the
        // steps throw.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<AcousticSendActivity> screen = Robolectric.buildActivity(AcousticSendActivity.class, intent).setup();
            // the user backs out at once, while the product's details are still on their way
            screen.get().finish();
            // Runs the rest of the lifecycle after finish, as the system would after a back press.
            screen.pause().stop().destroy();
            // A condition that never holds turns this into about 1 s of looper idling, so late
            // callbacks get to run after destroy.
            waitFor(() -> false, 1000);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** The next screen started, passing over the system's permission prompts. */
    private static Intent nextScreen(Application app) {
        // Intents without a component are implicit ones, such as permission requests. They are
        // skipped, and null means nothing more was started.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private int size() {
        synchronized (pcm) {
            return pcm.size();
        }
    }

    private short[] samples() {
        byte[] bytes;
        synchronized (pcm) {
            bytes = pcm.toByteArray();
        }
        // Samples are little-endian: the low byte is masked and the high byte keeps its sign.
        // Bytes 0x34, 0x12 give 0x1234 = 4660.
        short[] out = new short[bytes.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return out;
    }

    /** The candidate frequency with the most energy in the stretch (Goertzel). */
    private static int strongest(short[] wave, int from, int count, int... freqs) {
        int best = -1;
        double bestPower = -1;
        for (int f : freqs) {
            // The Goertzel coefficient is 2cos(2πf/RATE); for example, f = 4000 gives 2cos(π/2) =
            // 0.
            double coeff = 2 * Math.cos(2 * Math.PI * f / RATE);
            double s1 = 0;
            double s2 = 0;
            for (int i = from; i < from + count; i++) {
                double s0 = wave[i] + coeff * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            // The squared magnitude at frequency f over the window.
            double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
            // Strict comparison, so on a tie the frequency listed first wins.
            if (power > bestPower) {
                bestPower = power;
                best = f;
            }
        }
        return best;
    }

    /** CRC-8, polynomial x^8 + x^2 + x + 1, starting from 0. */
    private static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // Masking stops the sign extension that would otherwise spread a negative byte's high
            // bits into crc.
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                // Shifts most significant bit first and XORs 0x07 (x^2 + x + 1) when a 1 falls off
                // the top. For the single byte 0x01, seven shifts reach 0x80 and the eighth gives
                // 0x07.
                crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xff : crc << 1 & 0xff;
            }
        }
        return crc;
    }

    /** The text of the written code, read as shown over a white page; null while the file is not whole. */
    private static String readCode(File file) {
        Bitmap drawn;
        try {
            // A file still being written may decode to null or throw; both count as not ready yet.
            drawn = BitmapFactory.decodeFile(file.getPath());
        } catch (RuntimeException e) {
            return null;
        }
        if (drawn == null) {
            return null;
        }
        int w = drawn.getWidth();
        int h = drawn.getHeight();
        int[] pixels = new int[w * h];
        drawn.getPixels(pixels, 0, w, 0, 0, w, h);
        // the code is drawn on a clear background
        for (int i = 0; i < pixels.length; i++) {
            // Transparent pixels are made white, so the dark modules stand on a light page when
            // decoded.
            if (Color.alpha(pixels[i]) == 0) {
                pixels[i] = Color.WHITE;
            }
        }
        return QrCodeUtil.recognizeQrCode(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), true);
    }

    /**
     * The test used by waitFor, passed as a lambda or a method reference.
     */
    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (background timers and threads run meanwhile). */
    private static void waitFor(Condition condition, long timeoutMs) {
        // Uses wall-clock time, because worker threads and audio run in real time while the main
        // looper is idled every 50 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Idles once more, even after a timeout, so the caller's assertions see the latest posted
        // work.
        ShadowLooper.idleMainLooper();
    }
}
