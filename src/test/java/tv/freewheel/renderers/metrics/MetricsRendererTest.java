/*
 * Checks the ad events the metrics renderer sends for a stitched ad, driven only by stream
 * progress events and not by a real player. playAd builds a fresh context whose metadata holds one
 * preroll with a single ad of the given length. It registers the renderer, records eight ad event
 * types into events, and plays the slot. progress then dispatches stream positions to that context
 * one by one, and each test compares the order of the recorded event names.
 */
package tv.freewheel.renderers.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.CTSAdContext;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.cts.CTSConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.slot.Slot;
import tv.freewheel.utils.events.Event;

/** The renderer as CTSAdContext registers it, loaded by the slot of a stitched ad (20 s unless a test plays another). */
@RunWith(RobolectricTestRunner.class)
public class MetricsRendererTest {
    /**
     * Event type names, in the order the context dispatched them.
     */
    private final List<String> events = new ArrayList<String>();
    private CTSAdContext context;
    private FrameLayout base;
    private Slot slot;

    @Before
    public void setUp() {
        slot = playAd("20.0");
    }

    /**
     * Reassigns context and base on each call; only setUp stores the returned slot.
     */
    private Slot playAd(String seconds) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager.getInstance(activity).setNetwork(42015);
        context = new CTSAdContext(AdManager.getInstance(activity));
        context.setActivity(activity);
        base = new FrameLayout(activity);
        context.registerVideoDisplayBase(base);
        // One break holding one ad that lasts the given number of seconds.
        context.parseCTSMetadata("#EXT-X-VMAP-AD-BREAK:ID=pre\n#EXT-X-TP-AD-COUNT:1/1\n#EXT-X-VAST-ID:7\n#EXTINF:" + seconds + ",");
        context.addRenderer("class://tv.freewheel.renderers.metrics.MetricsRenderer", "video", null,
                "application/x-mpegURL", null, "None", null);
        Constants constants = (Constants) context.getConstants();
        IEventListener record = new IEventListener() {
            public void run(IEvent event) {
                events.add(event.getType());
            }
        };
        for (String type : Arrays.asList(constants.EVENT_AD_FIRST_QUARTILE(), constants.EVENT_AD_MIDPOINT(),
                constants.EVENT_AD_THIRD_QUARTILE(), constants.EVENT_AD_COMPLETE(), constants.EVENT_AD_STOPPED(),
                constants.EVENT_AD_CLICK(), constants.EVENT_AD_MUTE(), constants.EVENT_AD_UNMUTE())) {
            context.addEventListener(type, record);
        }
        Slot slot = (Slot) context.getTemporalSlots().get(0);
        slot.play();
        return slot;
    }

    private void progress(double... streamSeconds) {
        for (double seconds : streamSeconds) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(CTSConstants.INFO_KEY_TIME_POSITION_IN_SECONDS, seconds);
            // Each position goes out as a progress event in seconds, the same form the context
            // itself sends.
            context.dispatchEvent(new Event(CTSConstants.EVENT_STREAM_PROGRESS_UPDATE, data));
        }
    }

    @Test
    public void quartilesGoOutInOrderOnceEachAndTheAdStopsAtItsEnd() {
        // The first position, 100 s, is the ad's start, so the 20 s ad's quartile marks fall at
        // 105, 110 and 115. Later positions past a mark send nothing again; complete comes by
        // 119.5, and adStopped comes once 120 arrives.
        progress(100, 104, 105, 105.5, 110, 114, 119, 119.5);
        assertEquals(Arrays.asList("firstQuartile", "midPoint", "thirdQuartile", "complete"), events);

        progress(120, 121);
        assertEquals(Arrays.asList("firstQuartile", "midPoint", "thirdQuartile", "complete", "adStopped"), events);
    }

    @Test
    public void seekingBeforeTheAdStopsItWithTheMissingQuartiles() {
        // 106 sends firstQuartile; 90 is before the start, so the remaining events go out at once,
        // followed by adStopped.
        progress(100, 106, 90, 110);

        assertEquals(Arrays.asList("firstQuartile", "midPoint", "thirdQuartile", "complete", "adStopped"), events);
    }

    @Test
    public void seekingBackInsideTheAdSendsNothing() {
        // 111 passes both 105 and 110; going back to 104 and then on to 112 repeats nothing.
        progress(100, 111, 104, 112);
        assertEquals(Arrays.asList("firstQuartile", "midPoint"), events);

        // 115 reaches the third-quartile mark.
        progress(115);
        assertEquals(Arrays.asList("firstQuartile", "midPoint", "thirdQuartile"), events);
    }

    @Test
    public void clickOverlayAndVolumeSendTheirEvents() {
        // The single child is the click overlay that the renderer adds.
        assertEquals(1, base.getChildCount());
        base.getChildAt(0).performClick();
        // A click disables the overlay.
        assertFalse(base.getChildAt(0).isEnabled());
        context.setAdVolume(0);
        context.setAdVolume(0.5f);

        // Stopping early still sends the outstanding quartiles and complete before adStopped, and
        // it removes the overlay.
        slot.stop();

        assertEquals(Arrays.asList("click", "_mute", "_un-mute", "firstQuartile", "midPoint", "thirdQuartile", "complete",
                "adStopped"), events);
        assertEquals(0, base.getChildCount());
    }

    @Test
    public void anAdWithNoDurationStopsAtOnceWithoutAClickOverlay() {
        // Drops anything recorded for the setUp ad before the new one plays.
        events.clear();
        playAd("0.0");

        assertEquals(Arrays.asList("adStopped"), events);
        assertEquals(0, base.getChildCount());
    }
}
