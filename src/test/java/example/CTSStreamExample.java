/*
 * Prints a scripted stitched-stream session and asserts nothing. The first request, with an empty
 * content URL, shows a failed outcome. The second request is bound to an activity, a display base
 * and the Player delegate, and it must report success before playback starts. The loop then
 * advances the main looper clock 70 s in 250 ms steps, and Player's position, taken from
 * SystemClock, moves with that clock. The listener and printLogs share the logsPrinted cursor into
 * ShadowLog, so each matching log line prints once and before the event that follows it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adserver.AdServer;
import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.CTSAdContext;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.interfaces.ICTSDelegate;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.request.config.CTSAdRequestConfiguration;

/**
 * Plays the app's and the video player's part for a stitched stream over the stand-in ad server:
 * requests the stream, then plays it by the clock while the SDK tracks the position. Prints the
 * request outcome, the segments, slot and ad events with their stream time, and video states.
 */
@RunWith(RobolectricTestRunner.class)
public class CTSStreamExample {
    /**
     * Shared with the listener, which stamps every printed line with this player's position.
     */
    private final Player player = new Player();
    /**
     * Set from the success flag of each requestComplete event. The failed first request leaves it
     * false, so only the content request's success ends the wait. It is volatile so that the
     * polling test thread sees the listener's write.
     */
    private volatile boolean requestCompleted;
    /**
     * Index of the next ShadowLog entry to examine; every entry before it has already been
     * handled.
     */
    private int logsPrinted;

    /** A video player whose position follows the clock, holds still once and mutes once. */
    static class Player implements ICTSDelegate {
        /**
         * Stays -1 until playback starts, which keeps the position at 0 while the request is made.
         */
        long startedAt = -1;
        /**
         * Counts only calls made through the delegate, not the example's own position() calls used
         * for printing.
         */
        int positionQueries;

        long position() {
            // Worked through: an elapsed time of 33500 gives max(33000, 32500) = 33000, so the
            // position holds until 34000 elapsed; after that it trails the clock, and 40000
            // elapsed gives 39000.
            long elapsed = startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt;
            // The viewer pauses for one second at 33 s.
            return elapsed < 33000 ? elapsed : Math.max(33000, elapsed - 1000);
        }

        public long getCurrentTimePosition() {
            positionQueries++;
            return position();
        }

        public float getPlayerVolume() {
            // Returns 0 from 5 s up to, but not including, 8 s of position, so the SDK sees one
            // mute and then one unmute.
            return position() >= 5000 && position() < 8000 ? 0 : 1;
        }
    }

    @Test
    public void playStitchedStream() throws Exception {
        AdServer adServer = new AdServer(new File("stubs/ad-server"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout displayBase = new FrameLayout(activity);
        activity.setContentView(displayBase);
        AdManager adManager = AdManager.getInstance(activity);
        adManager.setNetwork(42015);

        System.out.println("Request with an empty content stream URL:");
        // This context has no activity, display base or delegate, so only its requestComplete
        // outcome gets printed.
        CTSAdContext mistaken = new CTSAdContext(adManager);
        listen(mistaken);
        mistaken.submitRequestWithConfiguration(new CTSAdRequestConfiguration(adServer.url(), "42015", "1000", "",
                IConstants.CTSUrlEncryptionType.CTS_URL_ENCRYPTION_TYPE_NONE), 5);

        System.out.println("Request for the content stream:");
        CTSAdContext context = new CTSAdContext(adManager);
        context.setActivity(activity);
        context.registerVideoDisplayBase(displayBase);
        context.setDelegate(player);
        listen(context);
        context.submitRequestWithConfiguration(new CTSAdRequestConfiguration(adServer.url(), "42015", "1000",
                "http://localhost/video/content.m3u8", IConstants.CTSUrlEncryptionType.CTS_URL_ENCRYPTION_TYPE_NONE), 5);
        // Times out after about 5 s unless the content request succeeds.
        waitUntil(() -> requestCompleted);
        printLogs();

        System.out.println("Playing the stream:");
        // Starting the clock here makes position 0 line up with the start of playback.
        player.startedAt = SystemClock.uptimeMillis();
        // 280 steps of 250 ms make 70 s of looper time; each step runs the polling tasks that are
        // due, then prints any new log lines.
        for (int step = 0; step < 70 * 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            printLogs();
        }
        context.dispose();
        // Runs whatever dispose queued before the count is taken, so only polls made after dispose
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        int queries = player.positionQueries;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("disposed; positions asked in the 5 s after: " + (player.positionQueries - queries));
        for (String request : adServer.requests()) {
            System.out.println("ad server received: GET " + request);
        }
        adServer.stop();
    }

    private void listen(CTSAdContext context) {
        // The cast is needed to reach the EVENT_* accessor methods.
        Constants constants = (Constants) context.getConstants();
        IEventListener print = new IEventListener() {
            public void run(IEvent event) {
                // The completion event is handled separately: it prints success, url and message
                // and updates requestCompleted without printing pending logs.
                if (event.getType().equals(constants.EVENT_REQUEST_COMPLETE())) {
                    System.out.println("  requestComplete: success=" + event.getData().get("success")
                            + ", url=" + event.getData().get("url") + ", message=" + event.getData().get("message"));
                    requestCompleted = "true".equals(event.getData().get("success"));
                    return;
                }
                // Prints pending log lines first, so they come out ahead of this event in time
                // order.
                printLogs();
                System.out.printf("  %6.2f s  %s %s%n", player.position() / 1000.0, event.getType(), event.getData());
            }
        };
        // The same listener is registered for all ten types.
        String[] types = { constants.EVENT_REQUEST_COMPLETE(), constants.EVENT_SLOT_ENDED(), constants.EVENT_AD_STARTED(),
                constants.EVENT_AD_FIRST_QUARTILE(), constants.EVENT_AD_MIDPOINT(), constants.EVENT_AD_THIRD_QUARTILE(),
                constants.EVENT_AD_COMPLETE(), constants.EVENT_AD_STOPPED(), constants.EVENT_AD_MUTE(),
                constants.EVENT_AD_UNMUTE() };
        for (String type : types) {
            context.addEventListener(type, print);
        }
    }

    /** Prints the SDK's log lines about segments, slots, pauses and video states. */
    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The cursor moves past every entry, whether it is printed or not, so no line is examined
        // twice.
        for (; logsPrinted < logs.size(); logsPrinted++) {
            String message = logs.get(logsPrinted).msg;
            // A "Slot " line must also carry the Slot tag; the other three prefixes are accepted
            // under any tag.
            if ((logs.get(logsPrinted).tag.equals("Slot") && message.startsWith("Slot ")) || message.startsWith("CTS Segments")
                    || message.startsWith("Video state") || message.startsWith("onStream")) {
                System.out.printf("  %6.2f s  %s%n", player.position() / 1000.0, message);
            }
        }
    }
}
