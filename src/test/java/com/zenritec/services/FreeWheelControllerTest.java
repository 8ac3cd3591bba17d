/*
 * Drives the static FreeWheelController plug-in the way a Unity game would, against a stub ad
 * server serving stubs/ad-server, and checks three things: the messages it sends back, the queries
 * it sends, and which view fills the activity content. Each test starts from an activity whose
 * content is a UnityPlayer, with the FreeWheel singleton reset so that no loaded slot or pending
 * request carries over. Messages come back through the log under the "Unity" tag as
 * object.method(message). messages() strips each one to the bare message, and waitUntil pumps the
 * main looper until an asynchronous message arrives.
 */
package com.zenritec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FreeWheelControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer adServer;
    private Activity activity;
    private UnityPlayer unityPlayer;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer(new File("stubs/ad-server"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        unityPlayer = new UnityPlayer(activity);
        activity.setContentView(unityPlayer);
        content = activity.findViewById(android.R.id.content);
        // Cleared before init so that slots loaded, or a request left pending, by an earlier test
        // cannot leak into this one.
        FreeWheel.instance = null;
        // This is the default target for messages; a test may call init again to send them to
        // another game object and method.
        FreeWheelController.init(activity, "Game", "onFreeWheelMessage");
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Keeps the text between the first '(' and the last character, so
            // "Menu.onAd(REQUEST_FAILED)" becomes "REQUEST_FAILED"; the closing parenthesis is
            // taken to be the last character.
            messages.add(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1));
        }
        return messages;
    }

    private static void setServerInfo(String server) {
        // Network 42015, the profile, the section and the asset all appear in the ad query; the
        // 640 by 480 size does not appear in the query the tests check.
        FreeWheelController.setServerInfo(server, 42015, "unity_profile", "game_section", "game_asset", 640, 480);
    }

    private static void requestSlots() throws InterruptedException {
        FreeWheelController.requestAds();
        // Pumps the main looper for up to about 5 s and fails with "timed out" if no slot loads.
        waitUntil(() -> messages().contains("SLOT_LOADED"));
    }

    @Test
    public void requestWithoutServerInfoFailsToTheGivenGameObject() {
        FreeWheelController.init(activity, "Menu", "onAd");
        FreeWheelController.requestAds();

        // The failure arrives synchronously, before any looper run, and the raw line shows that
        // the second init replaced Game.onFreeWheelMessage.
        assertEquals("Menu.onAd(REQUEST_FAILED)", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals(Arrays.asList("REQUEST_FAILED"), messages());
        assertTrue(adServer.requests().isEmpty());
    }

    @Test
    public void requestSendsServerInfoAndKeyValuesThenLoadsSlots() throws Exception {
        setServerInfo(adServer.url());
        FreeWheelController.addKVP("level", "3");
        FreeWheelController.addKVP("skin", "gold");
        // Removing a key before the request drops it, so only level=3 reaches the query.
        FreeWheelController.removeKVP("skin");
        assertFalse(FreeWheelController.isReadyToPlayAds());

        requestSlots();

        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_ENDED", "SLOT_LOADED"), messages());
        // The order is network, profile, section, asset, vdur, _fw_coppa, then the one remaining
        // key-value pair.
        assertEquals("/ad/g/1?nw=42015&prof=unity_profile&csid=game_section&caid=game_asset&vdur=160.0&_fw_coppa=1&level=3",
                adServer.requests().get(0));
        assertTrue(FreeWheelController.isReadyToPlayAds());
    }

    @Test
    public void keyValuesClearedAfterARequestAreNotSentAgain() throws Exception {
        setServerInfo(adServer.url());
        FreeWheelController.addKVP("level", "3");
        requestSlots();
        FreeWheelController.clearKVP();

        FreeWheelController.requestAds();
        // Counts to 2 rather than testing contains, because the first request's SLOT_LOADED is
        // still in the log.
        waitUntil(() -> Collections.frequency(messages(), "SLOT_LOADED") == 2);

        assertTrue(adServer.requests().get(0).endsWith("&_fw_coppa=1&level=3"));
        // The second query ends right after _fw_coppa, so cleared pairs are not sent again.
        assertTrue(adServer.requests().get(1).endsWith("&vdur=160.0&_fw_coppa=1"));
    }

    @Test
    public void showAdsPlaysOneSlotPerCallWithACountdownAndRestoresTheUnityPlayer() throws Exception {
        setServerInfo(adServer.url());
        requestSlots();

        FreeWheelController.showAds();
        // While a slot plays, the content's first child is the ad container in place of the
        // UnityPlayer, and the countdown TextView is the container's first child.
        ViewGroup adContainer = (ViewGroup) content.getChildAt(0);
        TextView countdown = (TextView) adContainer.getChildAt(0);
        // Index 3 comes right after the three request messages.
        assertEquals("SHOW_STARTED", messages().get(3));
        assertEquals("[Advertisement] Your game will resume in 30 seconds.", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The looper clock has moved 10 s; waitUntil keeps pumping until the countdown text shows
        // 20 seconds.
        waitUntil(() -> countdown.getText().toString().contains(" 20 seconds"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The first slot, which is 30 s long, reports two completed ads before it ends.
        assertEquals(Arrays.asList("SHOW_COMPLETED", "SHOW_COMPLETED", "SHOW_ENDED"), messages().subList(4, 7));
        assertSame(unityPlayer, content.getChildAt(0));
        // A second slot is still loaded, so the plug-in stays ready.
        assertTrue(FreeWheelController.isReadyToPlayAds());

        FreeWheelController.showAds();
        // The same ad container instance is reused for the next slot.
        assertSame(adContainer, content.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The second slot ends within 15 s with a single completed ad, and no slot is left ready.
        assertEquals(Arrays.asList("SHOW_STARTED", "SHOW_COMPLETED", "SHOW_ENDED"), messages().subList(7, 10));
        assertSame(unityPlayer, content.getChildAt(0));
        assertFalse(FreeWheelController.isReadyToPlayAds());
    }

    @Test
    public void showAdsWithNothingReadySendsNothing() {
        FreeWheelController.showAds();

        assertTrue(messages().isEmpty());
        assertSame(unityPlayer, content.getChildAt(0));
    }

    @Test
    public void secondRequestWhileOneIsPendingFails() throws Exception {
        setServerInfo(adServer.url());
        FreeWheelController.requestAds();
        FreeWheelController.requestAds();
        // The second call fails at once while the first is in flight, and it does not cancel the
        // first.
        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_FAILED"), messages());

        waitUntil(() -> messages().contains("SLOT_LOADED"));
        assertEquals(1, adServer.requests().size());
    }

    @Test
    public void aRequestThatFailsOrFindsNoSlotsLetsALaterOneStart() throws Exception {
        // The stub server does not serve this path, so the request fails asynchronously.
        setServerInfo(adServer.url() + "/missing");
        FreeWheelController.requestAds();
        waitUntil(() -> messages().contains("REQUEST_FAILED"));
        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_FAILED"), messages());
        assertFalse(FreeWheelController.isReadyToPlayAds());

        // An empty body at ad/g/1, the path the query uses, ends the request without loading any
        // slot.
        Files.writeString(new File(folder.newFolder("ad", "g"), "1").toPath(), "");
        AdServer emptyServer = new AdServer(folder.getRoot());
        setServerInfo(emptyServer.url());
        FreeWheelController.requestAds();
        waitUntil(() -> messages().contains("REQUEST_ENDED"));
        emptyServer.stop();
        assertFalse(FreeWheelController.isReadyToPlayAds());

        setServerInfo(adServer.url());
        requestSlots();
        // Indexes 4 to 6 follow two messages each from the failed and the empty request, so
        // neither outcome blocked this later request.
        assertEquals(Arrays.asList("REQUEST_STARTED", "REQUEST_ENDED", "SLOT_LOADED"), messages().subList(4, 7));
    }
}
