/*
 * Prints one game session with FreeWheelController and asserts nothing. It calls requestAds before
 * setServerInfo to show the failure, then sets the server and key-value pairs and loads slots,
 * then plays two slots with one showAds call each. While a slot plays, it advances the looper one
 * second at a time, sleeps briefly, and prints the countdown whenever its text changes, stopping
 * at SHOW_ENDED. The messagesPrinted cursor makes each Unity message print once, whether
 * waitForMessage or the playback loop picks it up.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.zenritec.services.FreeWheelController;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;

/**
 * Plays Unity's part: a game activity whose content is the Unity player calls the plug-in as a
 * game script would, over the stand-in ad server. Prints every message the plug-in sends to Unity,
 * the countdown text as it changes and which view is the activity content.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Cursor into the Unity log; every message before it has already been printed.
     */
    private int messagesPrinted;
    private ViewGroup content;

    @Test
    public void playAdsAsUnityDoes() throws Exception {
        AdServer adServer = new AdServer(new File("stubs/ad-server"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new UnityPlayer(activity));
        content = activity.findViewById(android.R.id.content);

        FreeWheelController.init(activity, "Game", "onFreeWheelMessage");
        printContent("after init");

        System.out.println("requestAds() before setServerInfo():");
        FreeWheelController.requestAds();
        waitForMessage("REQUEST_FAILED");

        // Uses 1280 by 720 here; the queries the server received are printed at the end.
        FreeWheelController.setServerInfo(adServer.url(), 42015, "unity_profile", "game_section", "game_asset", 1280, 720);
        FreeWheelController.addKVP("level", "3");
        FreeWheelController.addKVP("skin", "gold");
        // Leaves only level=3 to be sent.
        FreeWheelController.removeKVP("skin");
        System.out.println("requestAds():");
        FreeWheelController.requestAds();
        waitForMessage("SLOT_LOADED");
        System.out.println("isReadyToPlayAds() = " + FreeWheelController.isReadyToPlayAds());

        // Runs two rounds, one for each loaded slot; isReadyToPlayAds is printed again after the
        // second.
        for (int slot = 1; slot <= 2; slot++) {
            System.out.println("showAds() #" + slot + ":");
            FreeWheelController.showAds();
            printMessages();
            printContent("while the slot plays");
            String countdown = "";
            // printMessages returns only messages it has not printed before, so SHOW_ENDED is
            // matched in the batch where it first appears.
            while (!printMessages().contains("SHOW_ENDED")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The plug-in's countdown timer runs on real time.
                Thread.sleep(250);
                // Once the slot ends, the UnityPlayer is the first child again and there is no
                // countdown to read.
                View first = content.getChildAt(0);
                if (!(first instanceof UnityPlayer)) {
                    String text = ((TextView) ((ViewGroup) first).getChildAt(0)).getText().toString();
                    // Prints the text only when it differs from the last text read, so repeated
                    // reads stay silent.
                    if (!text.equals(countdown)) {
                        System.out.println("  countdown: " + text);
                        countdown = text;
                    }
                }
            }
            printContent("after the slot");
        }
        System.out.println("isReadyToPlayAds() = " + FreeWheelController.isReadyToPlayAds());

        for (String request : adServer.requests()) {
            System.out.println("ad server received: GET " + request);
        }
        adServer.stop();
    }

    private void waitForMessage(String message) throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep plus a looper run; unlike Waits.waitUntil, it
        // returns without failing if the message never arrives.
        for (int i = 0; i < 500 && !printMessages().contains(message); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the Unity messages not printed yet, and returns them. */
    private String printMessages() {
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        StringBuilder printed = new StringBuilder();
        for (; messagesPrinted < messages.size(); messagesPrinted++) {
            String message = messages.get(messagesPrinted).msg;
            System.out.println("  Unity message: " + message);
            printed.append(message).append('\n');
        }
        return printed.toString();
    }

    private void printContent(String when) {
        // Shows UnityPlayer whenever no slot is playing.
        System.out.println("  content " + when + ": " + content.getChildAt(0).getClass().getSimpleName());
    }
}
