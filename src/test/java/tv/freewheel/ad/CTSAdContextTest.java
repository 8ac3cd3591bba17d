/*
 * Tests CTSAdContext, which requests a stitched stream from a stub ad server and parses its
 * metadata into ad slots and content segments. It then follows the player's position to play those
 * slots. newContext records five event types into the shared events list; each test then submits a
 * request through submit or feeds metadata or positions in directly. Playback is driven in one of
 * two ways: by the delegate, whose position and volume the test sets between runFor calls that
 * advance the main looper clock, or by direct onContentTimePositionReceived calls. Pause and
 * resume are read back from the context's own log lines.
 */
package tv.freewheel.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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
import tv.freewheel.ad.cts.CTSConstants;
import tv.freewheel.ad.interfaces.ICTSDelegate;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.CTSAdRequestConfiguration;
import tv.freewheel.ad.slot.Slot;

@RunWith(RobolectricTestRunner.class)
public class CTSAdContextTest {
    /**
     * Sent URL-encoded as _fw_lpu in the stream URL that the request returns.
     */
    private static final String CONTENT_URL = "http://localhost/video/content.m3u8";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServer adServer;
    private Activity activity;
    /**
     * Copy-on-write, so the test thread can iterate over the list while events are being added.
     */
    private final List<IEvent> events = new CopyOnWriteArrayList<IEvent>();
    /**
     * State of the fake player: tests set position and volume, and positionQueries counts how
     * often the context polls.
     */
    private long position;
    private float volume = 1;
    private int positionQueries;

    private final ICTSDelegate player = new ICTSDelegate() {
        public long getCurrentTimePosition() {
            positionQueries++;
            return position;
        }

        public float getPlayerVolume() {
            return volume;
        }
    };

    @Before
    public void setUp() throws Exception {
        adServer = new AdServer(new File("stubs/ad-server"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The AdManager from getInstance carries network 42015 for every context a test makes.
        AdManager.getInstance(activity).setNetwork(42015);
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    private CTSAdContext newContext() {
        CTSAdContext context = new CTSAdContext(AdManager.getInstance(activity));
        context.setActivity(activity);
        context.registerVideoDisplayBase(new FrameLayout(activity));
        IEventListener record = new IEventListener() {
            public void run(IEvent event) {
                events.add(event);
            }
        };
        Constants constants = (Constants) context.getConstants();
        // Stream progress is recorded too, so tests can count when the context reports positions.
        for (String type : Arrays.asList(constants.EVENT_REQUEST_COMPLETE(), constants.EVENT_AD_STARTED(),
                constants.EVENT_AD_MUTE(), constants.EVENT_SLOT_ENDED(), CTSConstants.EVENT_STREAM_PROGRESS_UPDATE)) {
            context.addEventListener(type, record);
        }
        return context;
    }

    /** Submits a request and returns the data of its "requestComplete" event. */
    private Map<String, Object> submit(CTSAdContext context, String server, String contentUrl) throws Exception {
        // Cleared so that a requestComplete from an earlier submit in the same test is not taken
        // for this one.
        events.clear();
        context.submitRequestWithConfiguration(new CTSAdRequestConfiguration(server, "42015", "1000", contentUrl,
                IConstants.CTSUrlEncryptionType.CTS_URL_ENCRYPTION_TYPE_NONE), 5);
        waitUntil(() -> !eventsOf("requestComplete").isEmpty());
        return eventsOf("requestComplete").get(0).getData();
    }

    private List<IEvent> eventsOf(String type) {
        List<IEvent> found = new ArrayList<IEvent>();
        for (IEvent event : events) {
            if (event.getType().equals(type)) {
                found.add(event);
            }
        }
        return found;
    }

    /** The context's log lines about pauses, resumes and video states. */
    private static List<String> playbackLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CTSAdContext")) {
            if (item.msg.startsWith("onStream") || item.msg.startsWith("Video state")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void requestFetchesTokenThenMetadataAndBuildsSegments() throws Exception {
        // The trailing slash on the server URL checks that it is not doubled in the requested
        // paths.
        Map<String, Object> data = submit(newContext(), adServer.url() + "/", CONTENT_URL);

        assertEquals("true", data.get("success"));
        String url = (String) data.get("url");
        // Extracts the sid query value from the returned stream URL.
        String sid = url.replaceAll(".*[?&]sid=([^&]*).*", "$1");
        assertTrue(url.startsWith(adServer.url() + "/ad/g/1000.m3u8?_fw_lpu=http%3A%2F%2Flocalhost%2Fvideo%2Fcontent.m3u8&nw=42015&"));
        // Exactly two requests are made: /s first, then the metadata at the stream URL's path and
        // query with .meta in place of .m3u8.
        assertEquals(Arrays.asList("/s", url.substring(adServer.url().length()).replace("1000.m3u8", "1000.meta")), adServer.requests());
        assertEquals(36, sid.length());
        boolean segmentsLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CTSAdContext")) {
            // Positions are in stream seconds: content plays for 10 s after the 30 s preroll and
            // again after the 15 s midroll.
            segmentsLogged |= item.msg.equals("CTS Segments: [Slot preroll: starts at 0.0; ends at 30.0, "
                    + "Content segment: starts at 30.0; ends at 40.0, Slot midroll: starts at 40.0; ends at 55.0, "
                    + "Content segment: starts at 55.0; ends at 65.0]");
        }
        assertTrue(segmentsLogged);
    }

    @Test
    public void eachFailedStepEndsTheRequestUnsuccessfully() throws Exception {
        // Each subdirectory acts as a server root. nosid returns JSON without a sid, notjson
        // returns a body that is not JSON, nometa returns a sid but has no ad/g/1000.meta, and
        // /down has no files at all.
        File root = folder.getRoot();
        new File(root, "nosid").mkdirs();
        new File(root, "notjson").mkdirs();
        new File(root, "nometa").mkdirs();
        Files.writeString(new File(root, "nosid/s").toPath(), "{\"token\":\"abc\"}");
        Files.writeString(new File(root, "notjson/s").toPath(), "abc");
        Files.writeString(new File(root, "nometa/s").toPath(), "{\"sid\":\"abc\"}");
        AdServer broken = new AdServer(root);
        try {
            // An empty content URL fails before anything is sent, which is why the request list
            // starts with /nosid/s.
            assertEquals("Content stream URL provided is empty", submit(newContext(), broken.url(), "").get("message"));
            for (String server : Arrays.asList("/nosid", "/notjson", "/nometa", "/down")) {
                assertEquals(server, "false", submit(newContext(), broken.url() + server, CONTENT_URL).get("success"));
            }
            // Only nometa gets past /s to ask for metadata; the other three stop at their first
            // request.
            assertEquals(Arrays.asList("/nosid/s", "/notjson/s", "/nometa/s", "/nometa/ad/g/1000.meta", "/down/s"),
                    stripQueries(broken.requests()));
        } finally {
            broken.stop();
        }
    }

    private static List<String> stripQueries(List<String> requests) {
        List<String> paths = new ArrayList<String>();
        for (String request : requests) {
            // Drops everything from the first ?, so the query values in each path do not affect
            // the comparison.
            paths.add(request.replaceAll("\\?.*", ""));
        }
        return paths;
    }

    @Test
    public void setServerNormalisesTheUrl() {
        CTSAdContext context = newContext();
        // Before any setServer call, the default manifest URL is used.
        assertEquals(CTSAdContext.DEFAULT_CTS_MANIFEST_URL, context.serverUrl);

        context.setServer("ads.example.com:8080/cts/?debug=1");
        assertEquals("http://ads.example.com:8080/cts", context.serverUrl);
        // A ws scheme is replaced with http.
        context.setServer("ws://cdn.example.com/");
        assertEquals("http://cdn.example.com", context.serverUrl);
        context.setServer("https://secure.example.com/");
        assertEquals("https://secure.example.com", context.serverUrl);
        // An empty server is ignored and the previous URL is kept.
        context.setServer("");
        assertEquals("https://secure.example.com", context.serverUrl);
        // A value starting with / is kept exactly as given, query and trailing slash included.
        context.setServer("/local/cts/?x=1");
        assertEquals("/local/cts/?x=1", context.serverUrl);
    }

    @Test
    public void parseCTSMetadataMakesSlotsAtContentPositions() {
        CTSAdContext context = newContext();
        // Worked sum: pre holds 10 + 2.5 for its first ad and 5 for its second, 17.5 in all. The 4
        // and 6 that follow are content, which places marker at 10. Marker's 8 and 2 also count as
        // content, which places post at 20, and post's one ad adds 7.
        context.parseCTSMetadata(String.join("\n",
                "#EXTM3U",
                "#EXT-X-VMAP-URL:http://localhost/vmap?nw=42015",
                "#EXT-X-VMAP-URL-RESPONSE:<vmap:VMAP version=\"1.0\"/>",
                "#EXT-X-VMAP-AD-BREAK:ID=pre",
                "#EXT-X-TP-AD-COUNT:1/2", "#EXT-X-VAST-ID:1", "#EXTINF:10.0,", "#EXTINF:2.5,",
                "#EXT-X-TP-AD-COUNT:2/2", "#EXT-X-VAST-ID:2", "#EXTINF:5.0,",
                "#EXTINF:4.0,", "#EXTINF:6.0,",
                "#EXT-X-VMAP-AD-BREAK:ID=marker", "#EXT-X-VAST-ID:3", "#EXTINF:8.0,",
                "#EXTINF:2.0,",
                "#EXT-X-VMAP-AD-BREAK:ID=post", "#EXT-X-TP-AD-COUNT:1/1", "#EXT-X-VAST-ID:4", "#EXTINF:7.0,"));

        List<String> slots = new ArrayList<String>();
        for (ISlot slot : context.getTemporalSlots()) {
            slots.add(((Slot) slot).getCustomId() + " " + slot.getSlotTimePositionClass() + " at "
                    + ((Slot) slot).getTimePosition() + " for " + slot.getTotalDuration());
        }
        // A break with no ad count ends before its duration line, which then counts as content.
        assertEquals(Arrays.asList("pre PREROLL at 0.0 for 17.5", "marker MIDROLL at 10.0 for 0.0",
                "post POSTROLL at 20.0 for 7.0"), slots);
        // Content only: 4 + 6 + 8 + 2 = 20 seconds.
        assertEquals(20.0, context.getCTSAdResponse().totalContentTimePosition, 0);
        assertEquals("http://localhost/vmap?nw=42015", context.getCTSAdResponse().ctsVMAPAdRequestURL.toString());
        assertEquals("<vmap:VMAP version=\"1.0\"/>", context.getCTSAdResponse().ctsVMAPAdResponseXMLDocument);
    }

    @Test
    public void delegatePositionsPlaySlotsAndDisposeStopsPolling() throws Exception {
        CTSAdContext context = newContext();
        context.setDelegate(player);
        submit(context, adServer.url(), CONTENT_URL);

        position = 1000;
        // One 250 ms run is enough for one poll of the delegate; 1 s lies inside the preroll, so
        // its first ad starts.
        runFor(250);
        assertEquals(1, eventsOf("adStarted").size());
        // Milliseconds are reported as seconds, so 1000 reads as 1.0.
        assertEquals(1.0, eventsOf(CTSConstants.EVENT_STREAM_PROGRESS_UPDATE).get(0).getData()
                .get(CTSConstants.INFO_KEY_TIME_POSITION_IN_SECONDS));
        position = 1250;
        // Volume 0 while an ad plays produces a _mute event.
        volume = 0;
        runFor(250);
        assertEquals(1, eventsOf("_mute").size());

        // 31 s is past the preroll's end at 30 s.
        position = 31000;
        runFor(250);
        assertEquals("preroll", eventsOf("slotEnded").get(0).getData().get("slotCustomId"));
        // 41 s lies inside the midroll, which runs from 40 to 55 s.
        position = 41000;
        runFor(250);
        assertEquals("midroll", eventsOf("adStarted").get(1).getData().get("slotCustomId"));
        // 56 s is past the midroll's end at 55 s.
        position = 56000;
        runFor(250);
        assertEquals(2, eventsOf("slotEnded").size());
        assertEquals(Arrays.asList("onStreamResumed", "Video state: PLAYING", "Video state: PAUSED", "Video state: PLAYING"),
                playbackLog());
        // Progress goes out only while an ad slot is current: at 1 s, 1.25 s and 41 s.
        assertEquals(3, eventsOf(CTSConstants.EVENT_STREAM_PROGRESS_UPDATE).size());

        context.dispose();
        // Runs what dispose queued before the count is taken, so only a later poll could change
        // the count.
        shadowOf(Looper.getMainLooper()).idle();
        int queries = positionQueries;
        runFor(1000);
        // No poll happens in a further second of looper time.
        assertEquals(queries, positionQueries);
    }

    @Test
    public void disposeAfterTheActivityIsGoneStillStopsPolling() {
        CTSAdContext context = newContext();
        context.setDelegate(player);
        // Starts polling without any request; exactly one poll happens in 250 ms.
        context.observeStreamPlayback();
        runFor(250);
        assertEquals(1, positionQueries);

        // Clearing the activity first must not stop dispose from ending the poll.
        context.setActivity(null);
        context.dispose();
        runFor(1000);
        assertEquals(1, positionQueries);
    }

    @Test
    public void pauseAndResumeAreDetectedAndSeekingBackIsIgnored() throws Exception {
        CTSAdContext context = newContext();
        submit(context, adServer.url(), CONTENT_URL);

        // There is no delegate here. The first 31 s starts playback, the repeated 31 s reads as a
        // pause, and 32 s as a resume; the backward 20 s and the -1 are ignored.
        context.onContentTimePositionReceived(31000);
        context.onContentTimePositionReceived(31000);
        context.onContentTimePositionReceived(31000);
        context.onContentTimePositionReceived(32000);
        context.onContentTimePositionReceived(20000);
        context.onContentTimePositionReceived(-1);

        assertEquals(Arrays.asList("onStreamResumed", "Video state: PLAYING", "onStreamPaused", "Video state: PAUSED",
                "onStreamResumed", "Video state: PLAYING"), playbackLog());
        // 31 and 32 s lie in content between preroll and midroll, and the ignored seek back to 20
        // s does not start the preroll's ad.
        assertTrue(eventsOf("adStarted").isEmpty());
        assertTrue(eventsOf(CTSConstants.EVENT_STREAM_PROGRESS_UPDATE).isEmpty());
    }
}
