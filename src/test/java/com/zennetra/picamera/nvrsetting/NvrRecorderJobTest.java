/*
 * Robolectric tests that drive the app's recorder settings screens end to end against a cloud that
 * StandinHost starts once for the class, and check each result on the screens and in that cloud.
 * Each test first calls settings(), which makes a new account with its own phone number, binds a
 * recorder to it, and opens that recorder's settings from its Home row. From there the tests walk
 * from screen to screen with tap, performClick, next and settle. They wait for values that arrive
 * late with StandinHost.await, and read device state back through cloud.state, through panel
 * requests sent with StandinHost.post, or through commands sent from the app's own device objects.
 * The static fields cloud, accounts and phone are shared by all tests, and phone always holds the
 * number of the account made most recently.
 */
package com.zennetra.picamera.nvrsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.bean.skydata.PasswordResponse;
import com.zennetra.picamera.devicesetting.jco.JSettingAudioModeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetTypeActivity;
import com.zennetra.picamera.devicesetting.sky.UpdatePwdMessageCodeActivity;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.nvrsetting.sky.SkyIPCSettingActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrSettingsActivity;
import com.zennetra.picamera.pvr.SdCardPlaybackJobTest;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.StandinCloud;

import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.tap;
import static com.zennetra.picamera.nvr.NvrLiveJobTest.NVR;
import static com.zennetra.picamera.nvr.NvrLiveJobTest.bind;
import static com.zennetra.picamera.nvr.NvrLiveJobTest.recorderRow;
import static com.zennetra.picamera.nvr.NvrLiveJobTest.settle;

/**
 * NVR settings of a recorder bound to an account of the stand-in cloud, opened from its Home row:
 * a channel's on-screen name goes to that channel's camera and is read back; the recorder's
 * password is changed by the old one and by a code sent to the phone; the device time screens show
 * the recorder's time; a channel's information shows its camera and its light switch turned on
 * reads back on; the standard make's recorder
 * upgrades to its published firmware and its alarm screen takes its first channel.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrRecorderJobTest {
    /** One cloud for the class: the app keeps its server clients for the life of the process. */
    private static StandinCloud cloud;
    /**
     * Counts the accounts made so far in this class and is incremented before each use, so every
     * call to settings() gets a new phone number and binds into an account that no other test has
     * touched.
     */
    private static int accounts;
    /**
     * Number of the account made by the latest settings() call; the password test reads it again
     * to fill in the phone field and to ask for the text-message code sent to that phone.
     */
    private static String phone;
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000 = 86,400,000), used as the allowed gap between
     * the recorder's shown time and the test machine's clock.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Runs once before any test, so that the cloud object exists before settings() binds accounts
     * into it.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandinHost.startCloud();
    }

    /**
     * Runs once after all tests and stops the cloud started in startCloud.
     */
    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** The recorder's settings screen of its make, from its Home row. */
    private static <T extends Activity> T settings(Class<T> screen) throws InterruptedException {
        // Uses NVR, the recorder shared with NvrLiveJobTest, so the Sky screens open on its
        // channel cameras.
        return settings(screen, NVR);
    }

    /**
     * Makes a new account, binds the given recorder to it, opens the recorder's row gear on Home
     * and returns the settings screen once it has settled; the caller's screen class must match
     * the screen that the recorder's make opens, or next will not find it.
     */
    private static <T extends Activity> T settings(Class<T> screen, String recorder) throws InterruptedException {
        // The suffix is 100 plus the new count, so the first call gives 13700000101 and the second
        // gives 13700000102; the suffix stays three digits for up to 899 accounts.
        phone = "13700000" + (100 + ++accounts);
        // Only the default recorder is bound through NvrLiveJobTest.bind; any other id is written
        // straight into the cloud's state below.
        if (NVR.equals(recorder)) {
            bind(cloud, phone);
        } else {
            // The account's id becomes the owner of the recorder and of both of its channel
            // devices, whose ids add -ch1 and -ch2 to the recorder's id.
            String account = cloud.state.newAccount(phone).id;
            // bound as the app binds a recorder: with its channel cameras
            for (String id : new String[]{recorder, recorder + "-ch1", recorder + "-ch2"}) {
                cloud.state.device(id).owner = account;
            }
            // The nickname is set only on the recorder itself and not on its channels.
            cloud.state.device(recorder).nickName = "Shop";
        }
        // The row is found by the account's phone, which only works because each call has just
        // made a new account.
        View row = recorderRow(phone);
        row.findViewById(R.id.view_setting).performClick();
        // next waits for the screen of the given class to start from the Home activity; settle
        // then lets its first loads finish before the caller reads from it.
        T settings = next((Activity) row.getContext(), screen);
        settle();
        return settings;
    }

    /**
     * Opens the on-screen-display screen from the channel settings and settles, so its channel and
     * name have loaded before the caller reads or edits them.
     */
    private static NvrOSDSettingActivity osd(SkyIPCSettingActivity channels) throws InterruptedException {
        channels.findViewById(R.id.view_setting_osd).performClick();
        NvrOSDSettingActivity osd = next(channels, NvrOSDSettingActivity.class);
        settle();
        return osd;
    }

    /**
     * The editable text field nested inside the name row; the tests set its text to rename a
     * channel and read its hint to get the current name.
     */
    private static EditText nameInput(Activity osd) {
        return osd.findViewById(R.id.view_input_name).findViewById(R.id.view_input);
    }

    /** The Sky recorder's channel settings, opened from its settings screen. */
    private static SkyIPCSettingActivity channels() throws InterruptedException {
        SkyNvrSettingsActivity recorder = settings(SkyNvrSettingsActivity.class);
        // Opens the channel settings that every channels() caller starts from.
        tap(recorder.findViewById(R.id.view_setting_ipc));
        return next(recorder, SkyIPCSettingActivity.class);
    }

    private static void pickChannel(Activity screen, int channel) throws InterruptedException {
        // the row takes its clicks from touches (performClick does not open the list)
        tap(screen.findViewById(R.id.view_setting_nvr_channel));
        // The list of channels that the tap has opened.
        ListView list = screen.findViewById(R.id.listview_sub_device);
        // the opened list shows the channel's row with its word
        assertTrue(StandinHost.await(() -> list.getChildCount() >= channel
                && list.getChildAt(channel - 1).findViewById(R.id.view_device_name).getHeight() > 0) != null);
        // Channels count from 1 and list positions from 0, so channel 2 is clicked as position 1
        // with id 1; settle lets the screen load that channel's values.
        list.performItemClick(null, channel - 1, channel - 1);
        settle();
    }

    @Test
    public void channelNameGoesToItsCameraAndIsReadBack() throws Exception {
        // Covers renaming channel 2 and reopening the screen: the name must reach channel 2's
        // camera and leave channel 1 as it was.
        SkyIPCSettingActivity channels = channels();

        NvrOSDSettingActivity osd = osd(channels);
        // The screen opens on the first channel.
        assertEquals("SKY03NVR0001CH1", osd.getSelectedDevice().getDeviceName());
        pickChannel(osd, 2);
        nameInput(osd).setText("Door");
        // The title bar's right-hand text is the save action.
        osd.findViewById(R.id.view_title_right_text).performClick();
        settle();
        // Finishing the screen makes the next osd() call open a new one that loads again from the
        // cameras.
        osd.finish();

        NvrOSDSettingActivity again = osd(channels);
        // The reopened screen starts on channel 1, whose hint is still "camera", so the rename did
        // not touch that channel.
        assertEquals("camera", nameInput(again).getHint().toString());
        pickChannel(again, 2);
        assertEquals("SKY03NVR0001CH2", again.getSelectedDevice().getDeviceName());
        // The saved name comes back as the input's hint, read from channel 2's camera.
        assertEquals("Door", nameInput(again).getHint().toString());
    }

    @Test
    public void channelOsdNotLoadedIsNotSaved() throws Exception {
        // Saves while a channel's values were never loaded, and checks that the camera keeps what
        // it held.
        SkyIPCSettingActivity channels = channels();
        // the channel's camera is unreachable while the screen loads, and back when save is tapped
        cloud.state.device(NVR + "-ch1").info.addProperty("online", false);
        NvrOSDSettingActivity osd = osd(channels);
        cloud.state.device(NVR + "-ch1").info.addProperty("online", true);
        osd.findViewById(R.id.view_title_right_text).performClick();
        settle();
        // The camera's OSD list still holds all four values it had before, name, time, rate and
        // name text, so a save from a screen that loaded nothing left them as they were.
        assertTrue(StandinHost.post("/panel/" + NVR + "-ch1/invokeService",
                "{\"identifier\":\"DataServicesByJCP\",\"args\":{\"jcpParams\":\"osdcfg -act list\"}}").toString().contains("nameen=1;timeen=1;bpsen=0;name=camera"));
    }

    @Test
    public void channelOsdSavedWithTheNameLeftBlankKeepsTheName() throws Exception {
        // Saves with the name input left empty.
        NvrOSDSettingActivity osd = osd(channels());
        osd.findViewById(R.id.view_title_right_text).performClick();
        settle();
        // The camera still answers with name=camera, so an empty input does not send a blank name.
        assertTrue(StandinHost.post("/panel/" + NVR + "-ch1/invokeService",
                "{\"identifier\":\"DataServicesByJCP\",\"args\":{\"jcpParams\":\"osdcfg -act list\"}}").toString().contains("name=camera"));
    }

    @Test
    public void channelInformationShowsItsCamera() throws Exception {
        SkyIPCSettingActivity channels = channels();
        // Opens the information screen of the selected channel's camera.
        channels.findViewById(R.id.view_setting_device_info).performClick();
        NVRSubDeviceInfoActivity info = next(channels, NVRSubDeviceInfoActivity.class);
        // The serial number is waited for first; the other rows are read straight after, on the
        // assumption that they are filled in together with it.
        assertTrue(StandinHost.await(() -> "SN03NVRCH000000001".equals(title(info, R.id.view_sn))) != null);
        // Model, protocol, port, firmware and IP address are joined with single spaces and
        // compared as one string.
        assertEquals("SC ONVIF 80 V1.0.8 192.0.2.101", title(info, R.id.view_model) + " " + title(info, R.id.view_protocol)
                + " " + title(info, R.id.view_port) + " " + title(info, R.id.view_firmware_version) + " " + title(info, R.id.view_ip_address));
    }

    @Test
    public void channelRebootConfirmedReachesItsCamera() throws Exception {
        SkyIPCSettingActivity channels = channels();
        channels.findViewById(R.id.view_setting_device_info).performClick();
        NVRSubDeviceInfoActivity info = next(channels, NVRSubDeviceInfoActivity.class);
        settle();
        // Reboot asks first; settle lets the confirm dialog appear before its confirm button is
        // clicked.
        info.findViewById(R.id.view_reboot).performClick();
        settle();
        info.findViewById(R.id.view_confirm).performClick();
        // The loading view stays shown until the camera answers, and the success toast is checked
        // only after that.
        assertTrue(StandinHost.await(() -> !info.findViewById(R.id.view_loading).isShown()) != null);
        assertEquals(info.getString(R.string.reboot_success), StandinHost.toast());
        // The camera's system-control list answering cmd=0 is the check that the reboot reached
        // that channel's camera.
        assertTrue(StandinHost.post("/panel/" + NVR + "-ch1/invokeService",
                "{\"identifier\":\"DataServicesByJCP\",\"args\":{\"jcpParams\":\"sysctrl -act list\"}}").toString().contains("cmd=0"));
    }

    @Test
    public void channelAudioInputAndOutputSetAreReadBack() throws Exception {
        SkyIPCSettingActivity channels = channels();
        // Runs the same steps for the input row and the output row of the Sound screen.
        for (int row : new int[]{R.id.view_audio_in, R.id.view_audio_out}) {
            // "External" picked on the mode screen reaches the channel's camera; both screens reopened show it
            tap(modeScreen(channels, row).findViewById(R.id.view_output_outside));
            settle();
            // The mode screen is opened a second time from a new Sound screen, so the selection it
            // shows comes from the camera rather than from the screen that was just tapped.
            View outside = modeScreen(channels, row).findViewById(R.id.view_output_outside);
            assertTrue(StandinHost.await(outside::isSelected) != null);
            channels.findViewById(R.id.view_setting_sound).performClick();
            NvrAudioSettingActivity sound = next(channels, NvrAudioSettingActivity.class);
            // Input and output use different strings for "External", so the expected option text
            // is picked by the row.
            String said = sound.getString(row == R.id.view_audio_in ? R.string.audio_input_outside : R.string.audio_output_speaker_outside);
            // The Sound screen's row shows that option text only after the camera has answered
            // with the mode.
            assertTrue(StandinHost.await(() -> said.equals(((CommonSettingItemView2) sound.findViewById(row)).getOptionText())) != null);
        }
    }

    @Test
    public void channelLightSwitchTurnedOnIsReadBack() throws Exception {
        SkyIPCSettingActivity channels = channels();
        TurnOnOffSettingItemView2 light = lightSwitch(channels);
        // The switch starts off on a new channel camera.
        assertFalse(light.isChecked());
        // settle lets the set request reach the camera; the infrared screen is then finished so
        // lightSwitch opens a new one that reads the value again.
        light.performClick();
        settle();
        ((Activity) light.getContext()).finish();
        // Checked on the reopened screen means the camera itself now holds the light as on.
        assertTrue(lightSwitch(channels).isChecked());
    }

    @Test
    public void channelBrightnessSetIsReadBack() throws Exception {
        SkyIPCSettingActivity channels = channels();
        // Waits until the slider has its range from the camera before dragging it.
        SeekBar bar = brightness(channels);
        // a finger drags the slider to its right end: 255 goes to the channel's camera
        SdCardPlaybackJobTest.drag(bar, bar.getWidth() / 2f, bar.getWidth());
        settle();
        ((Activity) bar.getContext()).finish();
        SeekBar again = brightness(channels);
        // 255 is the slider's maximum, so a drag that ended at the right end reads back as the top
        // value.
        assertTrue(StandinHost.await(() -> again.getProgress() == 255) != null);
    }

    /** The brightness slider of the channel's image screen, once its camera has told its values. */
    private static SeekBar brightness(SkyIPCSettingActivity channels) throws InterruptedException {
        channels.findViewById(R.id.view_setting_image).performClick();
        NvrImageSettingActivity image = next(channels, NvrImageSettingActivity.class);
        // The SeekBar sits inside the brightness row, so it is found through that row's seek_bar
        // child.
        SeekBar bar = image.findViewById(R.id.view_brightness).findViewById(R.id.seek_bar);
        // the camera's values give the slider its range; the loading view, shared with the screen's
        // other requests, is hidden by whichever answers last (gone or invisible)
        assertTrue(StandinHost.await(() -> bar.getMax() == 255 && !image.findViewById(R.id.view_loading).isShown()) != null);
        return bar;
    }

    /** The "Light settings" switch of the channel's infrared screen, once its camera has told its light. */
    private static TurnOnOffSettingItemView2 lightSwitch(SkyIPCSettingActivity channels) throws InterruptedException {
        channels.findViewById(R.id.view_setting_infrared).performClick();
        // The light switch is the view_light_auto row of the infrared screen that opens from the
        // channel settings.
        TurnOnOffSettingItemView2 light = next(channels, NvrInfraredSettingActivity.class).findViewById(R.id.view_light_auto);
        // The switch is enabled only after the camera has answered; reading it earlier would give
        // its default state.
        assertTrue(StandinHost.await(light::isEnabled) != null);
        return light;
    }

    /** The channel's Sound screen, then the mode screen its input or output row opens. */
    private static JSettingAudioModeActivity modeScreen(SkyIPCSettingActivity channels, int row) throws InterruptedException {
        // A new Sound screen is opened on every call, so each mode screen starts from values the
        // camera reports.
        channels.findViewById(R.id.view_setting_sound).performClick();
        NvrAudioSettingActivity sound = next(channels, NvrAudioSettingActivity.class);
        // row is the resource id of either the input row or the output row.
        CommonSettingItemView2 open = sound.findViewById(row);
        // the row opens its screen once the channel's camera has told its mode
        assertTrue(StandinHost.await(() -> open.isShown() && !open.getOptionText().isEmpty()) != null);
        // tap rather than performClick sends the open as a touch on the row.
        tap(open);
        return next(sound, JSettingAudioModeActivity.class);
    }

    /**
     * Reads the text on the right-hand side of a setting row, where these screens show a row's
     * value.
     */
    private static String title(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.view_right_title)).getText().toString();
    }

    @Test
    public void jcoRecorderUpgradesToThePublishedFirmware() throws Exception {
        // Publishes V4.2.0 for the recorder's product key before the screens open, so the version
        // check can find it.
        StandinHost.post("/standin/ota/publish", "{\"productKey\":\"pkJcoNvr\",\"version\":\"V4.2.0\",\"desc\":\"more disks\"}");
        // Uses the second recorder, bound through the else branch of settings(), whose make opens
        // NvrSettingsActivity.
        NvrSettingsActivity recorder = settings(NvrSettingsActivity.class, "iot-nvr-0002");
        tap(recorder.findViewById(R.id.view_setting_advance));
        NvrSettingAdvanceActivity advance = next(recorder, NvrSettingAdvanceActivity.class);
        tap(advance.findViewById(R.id.view_check_new_version));
        NvrSettingUpgradeActivity upgrade = next(advance, NvrSettingUpgradeActivity.class);
        // Waits for the new version row to become visible and to show the published number.
        assertTrue(StandinHost.await(() -> upgrade.findViewById(R.id.view_new_version).isShown()
                && "V4.2.0".equals(title(upgrade, R.id.view_new_version))) != null);
        // V4.1.0 is the version that recorder holds before the upgrade.
        assertEquals("V4.1.0", title(upgrade, R.id.view_current_version));
        // Confirms the upgrade; the hint that the firmware is newest appears once the screen
        // learns the new version.
        upgrade.findViewById(R.id.view_confirm).performClick();
        // the recorder downloads and writes it, then tells the screen its new version
        assertTrue(StandinHost.await(upgrade.findViewById(R.id.layout_hint_newest)::isShown) != null);
        // The cloud's record of the recorder's firmware shows that the upgrade really reached the
        // device.
        assertEquals("V4.2.0", cloud.state.device("iot-nvr-0002").str("firmware"));
    }

    @Test
    public void skyRecorderAndItsChannelCamerasUpgradeToThePublishedFirmware() throws Exception {
        // Publishes one package for the recorder and one for its channel cameras, under two
        // different product keys.
        StandinHost.post("/standin/ota/publish", "{\"productKey\":\"pkNvr\",\"version\":\"2000104\",\"desc\":\"more disks\"}");
        StandinHost.post("/standin/ota/publish", "{\"productKey\":\"pkNvrChannel\",\"version\":\"V1.0.9\",\"desc\":\"sharper\"}");
        SkyNvrSettingsActivity recorder = settings(SkyNvrSettingsActivity.class);
        tap(recorder.findViewById(R.id.view_setting_advance));
        NvrSettingAdvanceActivity advance = next(recorder, NvrSettingAdvanceActivity.class);
        tap(advance.findViewById(R.id.view_check_new_version));
        SkyNvrSettingUpgradeActivity upgrade = next(advance, SkyNvrSettingUpgradeActivity.class);
        TextView confirm = upgrade.findViewById(R.id.view_confirm);
        assertTrue(StandinHost.await(() -> "2.00.01.04".equals(title(upgrade, R.id.view_new_version))
                && upgrade.getString(R.string.confirm_upgrade).contentEquals(confirm.getText())) != null);
        confirm.performClick();
        // the recorder runs the package in its dotted form, which the screen then finds installed
        assertTrue(StandinHost.await(upgrade.findViewById(R.id.layout_hint_newest)::isShown) != null);
        // After installing, the current version row shows the same dotted number.
        assertEquals("2.00.01.04", title(upgrade, R.id.view_current_version));

        // Opens the channel cameras' upgrade screen from the same advanced screen.
        tap(advance.findViewById(R.id.view_sub_device_upgrade));
        NVRSubDeviceUpgradeActivity channels = next(advance, NVRSubDeviceUpgradeActivity.class);
        View rows = channels.findViewById(R.id.view_device_list);
        // both channel cameras are offered the package, then "Upgrade all" has them install it
        assertTrue(StandinHost.await(() -> texts(rows).split(channels.getString(R.string.confirm_upgrade), -1).length == 3) != null);
        channels.findViewById(R.id.view_upgrade_all).performClick();
        // The same count, applied to the success text, means both rows report success.
        assertTrue(StandinHost.await(() -> texts(rows).split(channels.getString(R.string.upgrade_success), -1).length == 3) != null);
        Thread.sleep(3000); // the cameras write it for three seconds
        // Each channel camera's IpcVersion property is read straight from the cloud.
        for (String channel : new String[]{NVR + "-ch1", NVR + "-ch2"}) {
            assertEquals("V1.0.9", StandinHost.post("/panel/" + channel + "/getProperties", "{}").getAsJsonObject("data")
                    .getAsJsonObject("IpcVersion").get("value").getAsString());
        }
        // reopened, the screen finds both up to date and hides "Upgrade all"
        channels.finish();
        // Opens the channel upgrade screen again after the first one has finished, so it checks
        // the versions afresh.
        tap(advance.findViewById(R.id.view_sub_device_upgrade));
        View all = next(advance, NVRSubDeviceUpgradeActivity.class).findViewById(R.id.view_upgrade_all);
        // "Upgrade all" is hidden with GONE once no channel has a package left to install.
        assertTrue(StandinHost.await(() -> all.getVisibility() == View.GONE) != null);
    }

    @Test
    public void jcoRecorderAlarmScreenTakesItsFirstChannel() throws Exception {
        // The alarm screen of this make opens on the recorder's first channel.
        NvrSettingsActivity recorder = settings(NvrSettingsActivity.class, "iot-nvr-0002");
        tap(recorder.findViewById(R.id.view_setting_alarm_switch));
        NvrSettingAlarmActivity alarm = next(recorder, NvrSettingAlarmActivity.class);
        // String.valueOf turns a missing option text into "null", so the endsWith check fails and
        // the wait keeps going instead of throwing.
        CommonSettingItemView2 channel = alarm.findViewById(R.id.view_setting_nvr_channel);
        // the channel's camera answers with its on-screen name
        assertTrue(StandinHost.await(() -> String.valueOf(channel.getOptionText()).endsWith("camera")) != null);
    }

    @Test
    public void areaSoundOnAChannelShowsAsItsCameraHolds() throws Exception {
        // The camera's area setting is changed before the alarm screen opens, so the screen must
        // read it from the camera rather than keep its own value.
        NvrSettingsActivity recorder = settings(NvrSettingsActivity.class, "iot-nvr-0002");
        // the first channel's camera sounds its area alarm
        StandinHost.post("/panel/iot-nvr-0002-ch1/invokeService",
                "{\"identifier\":\"DataServicesByJCP\",\"args\":{\"jcpParams\":\"ca2vgrectcfg -act set -sounden 1\"}}");
        // Opens the alarm screen, which reads the first channel's camera on its own.
        tap(recorder.findViewById(R.id.view_setting_alarm_switch));
        TurnOnOffSettingItemView sound = next(recorder, NvrSettingAlarmActivity.class).findViewById(R.id.view_area_detect_sound);
        // The area sound switch turns checked once the camera's value has been read.
        assertTrue(StandinHost.await(sound::isChecked) != null);
    }

    @Test
    public void petTypePickedOnAChannelIsHeldByItsCamera() throws Exception {
        // Only channel 2's camera has pet detection turned on, so the type row is expected only
        // after that channel is picked.
        NvrSettingsActivity recorder = settings(NvrSettingsActivity.class, "iot-nvr-0002");
        // the second channel's camera detects pets and has it on (the screen reads that from its vgline)
        StandinHost.post("/panel/iot-nvr-0002-ch2/invokeService",
                "{\"identifier\":\"DataServicesByJCP\",\"args\":{\"jcpParams\":\"vgline -act set -enable 1\"}}");
        tap(recorder.findViewById(R.id.view_setting_alarm_switch));
        NvrSettingAlarmActivity alarm = next(recorder, NvrSettingAlarmActivity.class);
        // Switches the alarm screen to channel 2, whose camera was set above.
        pickChannel(alarm, 2);
        View type = alarm.findViewById(R.id.view_pet_detect_type);
        // The pet type row is shown only once that channel's state has been read.
        assertTrue(StandinHost.await(type::isShown) != null);
        tap(type);
        // Picks the motor type on the type screen; settle lets the set request reach the camera
        // before the screen is opened again.
        tap(next(alarm, JPetTypeActivity.class).findViewById(R.id.view_motor));
        settle();
        // the type screen opened again shows what the camera holds
        tap(type);
        // A new type screen is started, so its selection is read back from the camera.
        View motor = next(alarm, JPetTypeActivity.class).findViewById(R.id.view_motor);
        assertTrue(StandinHost.await(motor::isSelected) != null);
    }

    @Test
    public void channelVideoShowsEachStreamsEncoder() throws Exception {
        SkyIPCSettingActivity channels = channels();
        channels.findViewById(R.id.view_setting_video).performClick();
        NvrVideoSettingActivity video = next(channels, NvrVideoSettingActivity.class);
        TabLayout tabs = video.findViewById(R.id.view_tab);
        // Tab index 1 is the sub stream, so the fragment at index 0 is the main stream and index 1
        // the sub stream.
        assertEquals(video.getString(R.string.sub_stream), tabs.getTabAt(1).getText().toString());
        // the channel's camera answers both streams' encoders: main 1920*1080, sub 640*360
        String[] sizes = {"1920*1080", "640*360"};
        for (int i = 0; i < sizes.length; i++) {
            // A final copy of the loop index is needed for the lambda below.
            int stream = i;
            assertTrue(sizes[i], StandinHost.await(() -> {
                // The fragments may not exist yet while the screen builds its pages, so page stays
                // null and the wait goes on until there are more fragments than the stream's
                // index.
                View page = video.getSupportFragmentManager().getFragments().size() > stream
                        ? video.getSupportFragmentManager().getFragments().get(stream).getView() : null;
                return page != null && sizes[stream].equals(
                        ((CommonSettingItemView2) page.findViewById(R.id.view_resolution)).getOptionText());
            }) != null);
        }
    }

    @Test
    public void passwordChangedByTheOldOneAndByCodeReachesTheRecorder() throws Exception {
        // Opens the recorder's settings first, so the recorder is bound and the device store holds
        // the NVR's camera info for the command below.
        SkyNvrSettingsActivity recorder = settings(SkyNvrSettingsActivity.class);
        // the recorder's password is reset to old123 (a reset gives no old password)
        JsonObject reset = CommandBuilder.buildCommandJson("SK_SETTING_SET_PASSWORD");
        // The password travels 3DES-encrypted through PasswordUtil, and the checks below compare
        // encrypted forms too.
        reset.addProperty("newpassword", PasswordUtil.encryptBy3des("old123"));
        // The answer comes back through a callback, so it is passed out through an AtomicReference
        // that the wait below polls.
        AtomicReference<Boolean> taken = new AtomicReference<>();
        IotDeviceFactory.createDevice(App.getInstance().getDeviceStore().getCameraInfo(NVR)).sendCommand(reset.toString(),
                new ObjectPanelCallback<PasswordResponse>() {
                    @Override
                    public Class<?> getDataClass() {
                        return PasswordResponse.class;
                    }

                    @Override
                    public void onResponse(PanelObjectResponse<PasswordResponse> response) {
                        taken.set(response.isSuccess());
                    }
                });
        // Waits for the callback to store an answer before the password screens are opened.
        assertTrue(StandinHost.await(taken::get) != null);
        tap(recorder.findViewById(R.id.view_setting_password));
        NvrSettingPasswordActivity password = next(recorder, NvrSettingPasswordActivity.class);
        tap(password.findViewById(R.id.view_change_password_use_old_password));
        UpdatePwdByOldActivity change = next(password, UpdatePwdByOldActivity.class);
        // Tries the wrong old password first and then the right one, on the same screen.
        for (String old : new String[]{"wrong1", "old123"}) {
            ((PasswordEditTextView2) change.findViewById(R.id.view_old_password)).setPassword(old);
            ((PasswordEditTextView2) change.findViewById(R.id.view_new_password)).setPassword("new456");
            ((PasswordEditTextView2) change.findViewById(R.id.view_confirm_password)).setPassword("new456");
            change.findViewById(R.id.view_confirm).performClick();
            // a wrong old password is refused and the screen stays
            String said = change.getString(old.equals("wrong1") ? R.string.password_verify_error : R.string.modify_password_success);
            // await returns said only once the latest toast equals the expected text, so
            // assertEquals fails if that toast never appears within the wait.
            assertEquals(said, StandinHost.await(() -> said.equals(StandinHost.toast()) ? said : null));
            // The screen finishes only after the correct old password; after the wrong one it
            // stays open.
            assertEquals(old.equals("old123"), change.isFinishing());
        }

        // Reads the recorder's own answer and looks for the encrypted new password inside its raw
        // content.
        assertTrue(recorderPassword().contains(PasswordUtil.encryptBy3des("new456")));

        // then by a code sent to the account's phone
        tap(password.findViewById(R.id.view_change_password_use_phone_number));
        // The code route starts from the same password screen that is still open.
        UpdatePwdMessageCodeActivity byCode = next(password, UpdatePwdMessageCodeActivity.class);
        StandinHost.type(byCode, R.id.view_phone_no_input, phone);
        // StandinHost.sms is given the phone and the send-code button nested in the code input,
        // and its result is typed in as the code.
        StandinHost.type(byCode, R.id.view_message_code_input, StandinHost.sms(phone,
                byCode.findViewById(R.id.view_message_code_input).findViewById(R.id.view_send_message_code)));
        StandinHost.type(byCode, R.id.view_password, "code789");
        byCode.findViewById(R.id.view_confirm).performClick();
        // The screen finishes once the recorder has accepted the password set by code.
        assertTrue(StandinHost.await(byCode::isFinishing) != null);
        assertTrue(recorderPassword().contains(PasswordUtil.encryptBy3des("code789")));
    }

    /** The recorder's password as it holds it. */
    private static String recorderPassword() throws InterruptedException {
        // Sends a get-password command to the NVR and returns the raw answer as text once the
        // callback has stored it.
        AtomicReference<String> held = new AtomicReference<>();
        IotDeviceFactory.createDevice(App.getInstance().getDeviceStore().getCameraInfo(NVR)).sendCommand(
                CommandBuilder.build("SK_SETTING_GET_PASSWORD"), new ObjectPanelCallback<PasswordResponse>() {
                    @Override
                    public Class<?> getDataClass() {
                        return PasswordResponse.class;
                    }

                    @Override
                    public void onResponse(PanelObjectResponse<PasswordResponse> response) {
                        // String.valueOf stores the text "null" when there is no raw content, so
                        // callers get a string even then.
                        held.set(String.valueOf(response.getRawContent()));
                    }
                });
        // Returns whatever await yields for the stored answer.
        return StandinHost.await(held::get);
    }

    @Test
    public void storageScreenShowsTheRecordersDisk() throws Exception {
        SkyNvrSettingsActivity recorder = settings(SkyNvrSettingsActivity.class);
        tap(recorder.findViewById(R.id.view_setting_storage));
        NvrSettingStorageActivity storage = next(recorder, NvrSettingStorageActivity.class);
        // The container gets one child view for each disk the recorder reports.
        ViewGroup disks = storage.findViewById(R.id.view_disk_info_container);
        // the recorder lists its one disk, whose figures are then read from it
        assertTrue(StandinHost.await(() -> disks.getChildCount() == 1 && texts(disks).contains("1907729")) != null);
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order, each followed
     * by a newline; a group holding TextViews "a" and "b" gives "a\nb\n", and a view that is
     * neither a TextView nor a group gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof check is part of the loop's condition, so a view that is not a group
        // never runs the loop and the cast is never reached.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void deviceTimeScreensShowTheRecordersTime() throws Exception {
        // the time settings are those of the standard make's recorders
        NvrSettingsActivity recorder = settings(NvrSettingsActivity.class, "iot-nvr-0002");
        // Time settings sit under the advanced screen of this make.
        tap(recorder.findViewById(R.id.view_setting_advance));
        NvrSettingAdvanceActivity advance = next(recorder, NvrSettingAdvanceActivity.class);
        tap(advance.findViewById(R.id.view_time_setting));
        NvrSettingTimeSettingActivity time = next(advance, NvrSettingTimeSettingActivity.class);
        // the recorder takes the phone's time and zone, then its time is read back
        time.findViewById(R.id.view_sync_phone).performClick();
        // Device time row whose option text is the recorder's time, read after the sync.
        CommonSettingItemView2 deviceTime = time.findViewById(R.id.view_device_time);
        // shown in the recorder's zone (the table's nearest to the phone's), so within a day
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The option text is passed as the assertion message, so a failure shows what the row
        // held.
        assertTrue(deviceTime.getOptionText(), StandinHost.await(() -> {
            try {
                // The wait passes once the shown time parses and is less than DAY away from the
                // test machine's clock.
                return Math.abs(format.parse(deviceTime.getOptionText()).getTime() - System.currentTimeMillis()) < DAY;
            } catch (Exception e) {
                // Text that does not parse yet, such as an empty row before the answer arrives,
                // counts as not yet and the wait goes on.
                return false;
            }
        }) != null);

        // Opens the date and time pickers from the device time row; settle lets them take their
        // values first.
        tap(deviceTime);
        NvrSettingTimeActivity pickers = next(time, NvrSettingTimeActivity.class);
        settle();
        DatePicker date = pickers.findViewById(R.id.view_date_picker);
        TimePicker clock = pickers.findViewById(R.id.view_time_picker);
        // The Calendar starts from now, so its seconds stay the machine's own; DatePicker's month
        // is 0-based like Calendar's, so it is passed through unchanged.
        Calendar picked = Calendar.getInstance();
        picked.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), clock.getCurrentHour(), clock.getCurrentMinute());
        // The picked time must be within 3 * 60 * 1000 = 180,000 ms, three minutes, of the
        // machine's clock, which is much tighter than the one-day check above.
        assertTrue(picked.getTime().toString(), Math.abs(picked.getTimeInMillis() - System.currentTimeMillis()) < 3 * 60 * 1000);
    }
}
