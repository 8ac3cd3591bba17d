/*
 * Drives a CTS ad request for a server-stitched stream, then follows that stream's playback to run
 * its ad slots. submitRequestWithConfiguration checks the configuration and fetches a syncing
 * token from the server's "/s" path. The token listener parses the token and loads the metadata
 * URL within what is left of the overall timeout. The metadata listener parses the response, cuts
 * the stream into segments, reports requestComplete with the stream URL and starts a 250 ms poller
 * on the UI thread. Each poll passes the delegate's position to onContentTimePositionReceived,
 * which detects pause and resume and starts or stops the slot of the segment that holds that
 * position.
 */
package tv.freewheel.ad;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.freewheel.ad.cts.CTSAdResponse;
import tv.freewheel.ad.cts.CTSMetadataLine;
import tv.freewheel.ad.cts.CTSSegment;
import tv.freewheel.ad.interfaces.ICTSAdContext;
import tv.freewheel.ad.interfaces.ICTSDelegate;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.CTSAdRequestConfiguration;
import tv.freewheel.ad.slot.Slot;
import tv.freewheel.utils.Logger;
import tv.freewheel.utils.StringUtils;
import tv.freewheel.utils.URLLoader;
import tv.freewheel.utils.URLRequest;
import tv.freewheel.utils.events.Event;

/**
 * The request steps are chained through URLLoader listeners, so the fields below are written by
 * one step and read by the next; a context submits only once.
 */
public class CTSAdContext extends AdContext implements ICTSAdContext {

    /**
     * Created inside runOnUiThread in observeStreamPlayback, so it posts to the UI thread's
     * looper; until then it is null, which makes startContentPoller and stopContentPoller do
     * nothing.
     */
    private Handler contentProgressHandler;
    private String syncingToken;
    private String streamURL;
    private String metadataURL;
    /**
     * Overall budget in seconds, shared by the token load and the metadata load;
     * submitRequestWithConfiguration sets it to 5.0 when the given value is not positive.
     */
    private double timeoutSeconds;
    /**
     * Wall-clock milliseconds at which the token load started, used to charge its duration against
     * timeoutSeconds.
     */
    private double timeWhenLoadingSyncingToken;

    /**
     * Ordered stream segments built by setupCTSSegments: content segments carry a null slot and ad
     * segments carry their linear slot; positions are in stream seconds, which include ad time.
     */
    private ArrayList<CTSSegment> segments;
    /**
     * Segment that matched the last polled position; it is compared by identity, so matching the
     * same segment again does nothing.
     */
    private CTSSegment currentSegment;
    /**
     * Starts true so that the first forward position counts as a resume.
     */
    private boolean streamPaused;
    /**
     * Reposts itself every 250 ms until stopContentPoller removes it; with no delegate set it
     * keeps rescheduling without doing any work.
     */
    private Runnable contentPoller = new Runnable() {
        @Override
        public void run() {
            if (delegate != null) {
                long timePosition = delegate.getCurrentTimePosition();
                logger.debug("Current time position: " + timePosition);
                onContentTimePositionReceived(timePosition);

                // Ad volume follows the player volume on every poll.
                setAdVolume(delegate.getPlayerVolume());
            }

            contentProgressHandler.postDelayed(this, 250);
        }
    };
    /**
     * Last accepted position in milliseconds; it is not updated when a pause is detected or a
     * backward seek is ignored, so later positions are compared against the older value.
     */
    private long previousTimePosition;
    private ICTSDelegate delegate;

    private IEventListener syncingTokenCompleteListener = new IEventListener() {

        @Override
        public void run(IEvent event) {
            // The token response arrives under "message" and is parsed as JSON that must hold a
            // "sid" field.
            String JSONResponse = (String) event.getData().get("message");
            parseSyncingTokenFromJSONResponse(JSONResponse);
        }

    };

    private IEventListener syncingTokenFailedListener = new IEventListener() {

        @Override
        public void run(IEvent event) {
            String reason = (String) event.getData().get("message");
            logger.debug("Failed to get CTS syncing token: " + reason);
            notifyRequestFailureWithError("Failed to get CTS syncing token: " + reason);
        }

    };

    /**
     * The order matters: segments need the slots parsed from the metadata, and the poller starts
     * only after requestComplete has handed the host the stream URL.
     */
    private IEventListener metadataCompleteListener = new IEventListener() {

        @Override
        public void run(IEvent event) {
            String metadataContent = (String) event.getData().get("message");
            logger.debug("Received CTS metadata:\n" + metadataContent);
            parseCTSMetadata(metadataContent);

            setupCTSSegments();
            notifyRequestComplete();
            // Metrics, image and HTML renderers are registered by class URL, each with the content
            // types it handles.
            addRenderer("class://tv.freewheel.renderers.metrics.MetricsRenderer", "video", null, "application/x-mpegURL", null, "None", null);
            addRenderer("class://tv.freewheel.renderers.image.ImageRenderer", "still-image", null, "image/png, image/jpg, image/jpeg, image/gif", null, "None", null);
            addRenderer("class://tv.freewheel.renderers.html.HTMLRenderer", null, null, "text/html,text/html_doc_ref", null, "None", null);
            observeStreamPlayback();
        }

    };

    private IEventListener metadataFailedListener = new IEventListener() {

        @Override
        public void run(IEvent event) {
            String reason = (String) event.getData().get("message");
            logger.debug("Failed to get CTS metadata: " + reason);
            notifyRequestFailureWithError("Failed to get CTS metadata: " + reason);
        }

    };

    public static final String DEFAULT_CTS_MANIFEST_URL = "http://manifest.fwmrm.net";

    /**
     * Falls back to DEFAULT_CTS_MANIFEST_URL when the manager has no server;
     * submitRequestWithConfiguration can replace it later through setServer.
     */
    public CTSAdContext(AdManager am) {
        super(am);

        if (StringUtils.isBlank(am.serverUrl)) {
            setServer(DEFAULT_CTS_MANIFEST_URL);
        } else {
            setServer(am.serverUrl);
        }

        this.adResponse = new CTSAdResponse(this);
        segments = new ArrayList<CTSSegment>();
        streamPaused = true;
        previousTimePosition = 0;
    }

    /**
     * Goes through the base copy constructor but starts with a new response, an empty segment list
     * and the paused state, so no playback state is shared with the source context.
     */
    public CTSAdContext(CTSAdContext context) {
        super(context);
        this.adResponse = new CTSAdResponse(this);
        segments = new ArrayList<CTSSegment>();
        streamPaused = true;
        previousTimePosition = 0;
    }

    /**
     * Set CTS server for the AdContext. A serverURL starting with a '/' is kept as it is.
     * Otherwise the query part is dropped, "http://" is added when no scheme is given and
     * a trailing '/' is removed.
     *
     * @param serverURL The server of CTS.
     */
    @Override
    public void setServer(String serverURL) {
        if (serverURL == null)
            return;

        if (serverURL.startsWith("/")) {
            this.serverUrl = serverURL;
            return;
        }

        if (serverURL.indexOf('?') > 0) {
            serverURL = serverURL.substring(0, serverURL.indexOf('?'));
        }

        // Only an empty input can be empty here, because a cut at an index above 0 keeps at least
        // one character; serverUrl then keeps its earlier value.
        if (serverURL.isEmpty())
            return;

        if (!serverURL.startsWith("http://") && !serverURL.startsWith("https://")) {
            if (serverURL.indexOf("//") >= 0) {
                serverURL = "http:" + serverURL.substring(serverURL.indexOf("//"), serverURL.length());
            } else {
                // The server URL only contains the host and port part and path is going to be added later.
                serverURL = "http://" + serverURL;
            }
        }

        // Removed so that the "/s" and "/ad/..." paths appended later do not produce a double
        // slash.
        if (serverURL.endsWith("/")) {
            serverURL = serverURL.substring(0, serverURL.length() - 1);
        }

        this.serverUrl = serverURL;
    }

    @Override
    protected void setupRequestWithConfiguration(AdRequestConfiguration requestConfiguration) {
        // The base setup runs first so that it cannot overwrite this supportNullCreative setting.
        super.setupRequestWithConfiguration(requestConfiguration);
        this.capabilities.setCapability("supportNullCreative", IConstants.CapabilityStatus.OFF);
    }

    @Override
    protected URLRequest buildRequest() {
        // Returns null on these settings, because the URLs built below need a positive network id
        // and a server.
        if (this.networkId <= 0 || this.serverUrl == null) {
            logger.error("invalid networkId or serverUrl");
            return null;
        }

        addDPRToAdRequest();
        addLocationToAdRequest();

        buildStreamURLAndMetadataURL();

        // The returned request loads only the metadata URL; the stream URL reaches the host
        // through requestComplete.
        URLRequest request = new URLRequest(metadataURL, getUserAgent(), 1,
                "text/plain", null);

        return request;
    }

    @Override
    protected void notifyRequestComplete() {
        // Success is reported as the string "true", together with the stream URL the player should
        // load.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("success", "true");
        data.put("url", streamURL);
        dispatchEvent(new Event("requestComplete", data));
    }

    protected String getSyncingToken() {
        return syncingToken;
    }

    protected void setSyncingToken(String syncingToken) {
        this.syncingToken = syncingToken;
    }

    protected String getStreamURL() {
        return streamURL;
    }

    protected String getMetadataURL() {
        return metadataURL;
    }

    protected void setMetadataURL(String metadataURL) {
        this.metadataURL = metadataURL;
    }

    /**
     * Both URLs share the same global parameters and base path and differ only in the ".m3u8" and
     * ".meta" suffix. "sid" reads syncingToken, so this must run after
     * parseSyncingTokenFromJSONResponse has stored the token.
     */
    protected void buildStreamURLAndMetadataURL() {
        // Global parameters for the CTS request.
        HashMap<String, String> globalParameter = new HashMap<String, String>();
        globalParameter.put("schema", "1.0");
        globalParameter.put("nw", Integer.toString(adManager.networkId));
        globalParameter.put("sid", syncingToken);
        globalParameter.put("resp", "vmap1");
        globalParameter.put("tracking", "true");

        String contentStreamURL = ((CTSAdRequestConfiguration) requestConfiguration).getContentStreamURL();
        // The content URL goes under _fw_lpu when it is not encrypted and under _fw_slpu for any
        // other encryption type.
        if (((CTSAdRequestConfiguration) requestConfiguration).getEncryptionTypeForContentStreamURL() == IConstants.CTSUrlEncryptionType.CTS_URL_ENCRYPTION_TYPE_NONE) {
            globalParameter.put("_fw_lpu", contentStreamURL);
        } else {
            globalParameter.put("_fw_slpu", contentStreamURL);
        }

        if (!TextUtils.isEmpty(visitor.ipV4Address))
            globalParameter.put("ip", visitor.ipV4Address);

        if (Logger.getLogLevel() == Logger.LEVEL_DEBUG)
            globalParameter.put("debug", "true");

        Date requestStartTime = ((CTSAdRequestConfiguration) requestConfiguration).getDate();
        // The request date is sent as epoch milliseconds.
        if (requestStartTime != null)
            globalParameter.put("date", Long.toString(requestStartTime.getTime()));

        logger.debug("Global parameters for CTS:" + globalParameter.toString());

        // The base is serverUrl + "/ad/<accountPid>/<accountId>", which relies on setServer having
        // removed any trailing '/'.
        String URLBase = serverUrl + "/ad/" + ((CTSAdRequestConfiguration) requestConfiguration).getAccountPid() + "/"
                + ((CTSAdRequestConfiguration) requestConfiguration).getAccountId();

        // Generate stream URL and metadata URL with parameters.
        Boolean skipsAdSelection = (this.capabilities
                .getCapability("skipsAdSelection") == IConstants.CapabilityStatus.ON);
        streamURL = adRequest.toTypeBUrl(URLBase + ".m3u8", skipsAdSelection, globalParameter);
        streamURL = signURL(streamURL);

        metadataURL = adRequest.toTypeBUrl(URLBase + ".meta", skipsAdSelection, globalParameter);
        metadataURL = signURL(metadataURL);

        logger.debug("Stream URL:" + streamURL);
        logger.debug("Metadata URL:" + metadataURL);
    }

    protected void fetchSyncingToken() {
        // Token endpoint. requestLoader is replaced here and again in fetchMetadata, each time
        // with its own pair of listeners.
        String tokenURL = serverUrl + "/s";

        URLRequest request = new URLRequest(tokenURL, getUserAgent(), 1,
                "text/plain", null);

        requestLoader = new URLLoader();
        requestLoader.addEventListener("URLLoader.Load.Complete", syncingTokenCompleteListener);
        requestLoader.addEventListener("URLLoader.Load.Error", syncingTokenFailedListener);

        // Captured just before the load starts so that the metadata step gets only the remaining
        // budget.
        timeWhenLoadingSyncingToken = System.currentTimeMillis();
        requestLoader.load(request, timeoutSeconds);
    }

    /**
     * Failures use the same "requestComplete" event type, with success "false" and the reason
     * under "message".
     */
    protected void notifyRequestFailureWithError(String errorMsg) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("message", errorMsg);
        data.put("success", "false");
        dispatchEvent(new Event("requestComplete", data));
    }

    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        if (configuration == null) {
            logger.warn("Cannot submit ad request with an empty configuration.");
            return;
        }

        // requestSubmitted is set before the checks that follow, so a failed cast or an empty
        // stream URL still uses up the single submission.
        if (this.requestSubmitted) {
            logger.warn("Each AdContext instance can only submit ad request once.");
            return;
        }

        this.requestSubmitted = true;
        if (timeoutSeconds > 0)
            this.timeoutSeconds = timeoutSeconds;
        else
            this.timeoutSeconds = 5.0;

        setServer(configuration.getServerURL());

        try {
            // A configuration of another type throws ClassCastException here, and the request
            // stops without dispatching any event.
            this.requestConfiguration = (CTSAdRequestConfiguration) configuration;
        } catch (ClassCastException e) {
            logger.warn(
                    "The request configuration is not an instance of the CTSAdRequestConfiguration. Cannot submit request.");
            return;
        }

        setupRequestWithConfiguration(configuration);

        // requestInitiated is dispatched before the stream URL check, so an empty URL yields
        // requestInitiated followed by a failed requestComplete.
        dispatchEvent(new Event("requestInitiated"));

        String contentStreamURL = ((CTSAdRequestConfiguration) this.requestConfiguration).getContentStreamURL();
        if (contentStreamURL == null || contentStreamURL.isEmpty()) {
            notifyRequestFailureWithError("Content stream URL provided is empty");
        } else {
            fetchSyncingToken();
        }
    }

    protected void parseSyncingTokenFromJSONResponse(String response) {
        try {
            JSONObject jsonRoot = new JSONObject(response);

            // Get CTS syncing token from the JSON object.
            this.syncingToken = jsonRoot.getString("sid");

            // A missing "sid" throws JSONException and lands in the catch; a present but blank
            // value fails here.
            if (StringUtils.isBlank(this.syncingToken)) {
                notifyRequestFailureWithError("CTS syncing token is empty");
                return;
            }

            // Example: with a 5.0 s budget and a token load that took 1200 ms, the metadata load
            // gets 3.8 s.
            double remainingSeconds = this.timeoutSeconds
                    - (System.currentTimeMillis() - this.timeWhenLoadingSyncingToken) / 1000.0;
            fetchMetadata(remainingSeconds);
        } catch (JSONException e) {
            logger.warn("Failed to parse CTS syncing token from JSON response", e);
            notifyRequestFailureWithError("Failed to parse CTS syncing token from JSON response:" + e.toString());
        }
    }

    protected void fetchMetadata(double timeoutSeconds) {
        URLRequest request = buildRequest();

        requestLoader = new URLLoader();
        requestLoader.addEventListener("URLLoader.Load.Complete", metadataCompleteListener);
        requestLoader.addEventListener("URLLoader.Load.Error", metadataFailedListener);
        requestLoader.load(request, timeoutSeconds);
    }

    public void parseCTSMetadata(String metadataContent) {
        // Metadata is line based; each line becomes a CTSMetadataLine before the response parses
        // slots from those lines.
        String[] metadataLines = metadataContent.split("\n");
        List<CTSMetadataLine> lines = CTSMetadataLine.createLineArrayFromMetadata(metadataLines);
        this.getCTSAdResponse().parseCTSMetadata(lines);
    }

    public CTSAdResponse getCTSAdResponse() {
        return (CTSAdResponse) this.adResponse;
    }

    /**
     * Slot time positions are in content time, while the stream also plays every earlier ad, so
     * each linear slot is shifted by the total duration of the linear slots before it, and gaps
     * become content segments with a null slot. Example: slots at 0 s (30 s long) and 600 s (60 s
     * long) with 1200 s of content give ad [0,30], content [30,630], ad [630,690] and, after the
     * last slot, content [690,1290].
     */
    private void setupCTSSegments() {
        logger.debug("Set up CTS segments");

        List<ISlot> slots = getTemporalSlots();
        int slotsSize = getTemporalSlots().size();

        double durationBeforeCurrentSlot = 0.0;
        double previousSegmentEndTimePosition = 0.0;

        for (int i = 0; i < slotsSize; i++) {
            Slot slot = (Slot) slots.get(i);
            // Non-linear slots are not part of the stitched stream and add neither a segment nor
            // an offset.
            if (!slot.isLinear()) {
                continue;
            }
            logger.debug("Handling slot: " + slot.toString() + " with time position " + slot.getTimePosition() + " and duration " + slot.getTotalDuration());

            double segmentStartPosition = slot.getTimePosition() + durationBeforeCurrentSlot;
            double segmentEndPosition = slot.getTimePosition() + durationBeforeCurrentSlot + slot.getTotalDuration();

            // No content segment is added when an ad starts exactly where the previous segment
            // ended, as with a preroll at 0.
            if (segmentStartPosition - previousSegmentEndTimePosition > 0) {
                CTSSegment segment = new CTSSegment();
                segment.setSlot(null);
                segment.setStartTimePositionInStream(previousSegmentEndTimePosition);
                segment.setEndTimePositionInStream(segmentStartPosition);
                segments.add(segment);
            }

            CTSSegment segment = new CTSSegment();
            segment.setSlot(slot);
            segment.setStartTimePositionInStream(segmentStartPosition);
            segment.setEndTimePositionInStream(segmentEndPosition);

            durationBeforeCurrentSlot += slot.getTotalDuration();
            segments.add(segment);
            previousSegmentEndTimePosition = segment.getEndTimePositionInStream();

            // The trailing content segment runs to the content length plus all ad time; it is
            // added only when the last slot lies before the content end, so a postroll gets none.
            if (i == slots.size() - 1
                    && slot.getTimePosition() < getCTSAdResponse().totalContentTimePosition) {
                CTSSegment lastSegment = new CTSSegment();
                lastSegment.setSlot(null);
                lastSegment.setStartTimePositionInStream(previousSegmentEndTimePosition);
                lastSegment.setEndTimePositionInStream(
                        getCTSAdResponse().totalContentTimePosition + durationBeforeCurrentSlot);
                segments.add(lastSegment);
            }
        }
        logger.debug("CTS Segments: " + segments.toString());
    }

    @Override
    public void setDelegate(ICTSDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Called by the poller with the player's position in milliseconds; pause, resume and backward
     * seeks are handled before the segment lookup.
     */
    public void onContentTimePositionReceived(long timePositionMilliseconds) {
        if (timePositionMilliseconds < 0) {
            logger.error("Invalid time position " + timePositionMilliseconds + ". Ignore.");
            return;
        }

        logger.verbose("Current position:" + timePositionMilliseconds + "; Previous position: " + previousTimePosition);
        // An unchanged nonzero position while playing means the player stopped advancing; position
        // 0 is excluded so that a stream that has not started is not taken as paused. Example:
        // 5000 then 5000 pauses, and a following 5250 resumes and goes on to the lookup.
        if (timePositionMilliseconds == previousTimePosition && timePositionMilliseconds > 0 && !streamPaused) {
            onStreamPaused();
            return;
        } else if (timePositionMilliseconds > previousTimePosition && streamPaused) {
            onStreamResumed();
        } else if (timePositionMilliseconds < previousTimePosition) {
            logger.debug("Stream is seeking backwards. Ignore.");
            return;
        }

        // Segments are matched with an exclusive start and an inclusive end, so a position on a
        // boundary belongs to the earlier segment and 0.0 matches no segment.
        double timePositionInSecond = timePositionMilliseconds * 1.0 / 1000.0;
        Iterator<CTSSegment> segmentIterator = segments.iterator();
        while (segmentIterator.hasNext()) {
            CTSSegment segment = segmentIterator.next();
            if (timePositionInSecond <= segment.getEndTimePositionInStream()
                    && timePositionInSecond > segment.getStartTimePositionInStream()) {
                if (currentSegment == segment) {
                    logger.debug("Same segment. Ignore.");
                    break;
                }

                // The outgoing ad slot is stopped before the new segment's slot plays.
                if (currentSegment != null && currentSegment.getSlot() != null) {
                    currentSegment.getSlot().stop();
                }

                Slot slot = segment.getSlot();
                if (slot != null) {
                    // A postroll marks the content completed and a midroll marks it paused; other
                    // slot classes, such as a preroll, leave the state unchanged, and content
                    // segments set it back to playing.
                    if (slot.timePositionClass == IConstants.TimePositionClass.POSTROLL) {
                        logger.debug("A postroll has started. Set the video state to completed.");
                        this.setVideoState(IConstants.VideoState.COMPLETED);
                    } else if (slot.timePositionClass == IConstants.TimePositionClass.MIDROLL) {
                        logger.debug("A midroll has started. Set the video state to paused.");
                        this.setVideoState(IConstants.VideoState.PAUSED);
                    }
                } else {
                    this.setVideoState(IConstants.VideoState.PLAYING);
                }

                currentSegment = segment;

                if (currentSegment.getSlot() != null) {
                    currentSegment.getSlot().play();
                }
                break;
            }
        }

        previousTimePosition = timePositionMilliseconds;

        // Progress events are sent only while an ad segment is current, carrying the position in
        // stream seconds.
        if (currentSegment != null && currentSegment.getSlot() != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("TIME_POSITION", timePositionInSecond);
            dispatchEvent(new Event("EVENT_PRORESS_UPDATE", data));
        }
    }

    /**
     * The handler is created and the first poll is posted on the UI thread, so every poll runs
     * there.
     */
    public void observeStreamPlayback() {
        logger.debug("OnStreamStarted");
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                contentProgressHandler = new Handler();
                startContentPoller();
            }

        });
    }

    /**
     * With no activity, the poller is stopped on the calling thread.
     */
    public void onStreamStopped() {
        logger.debug("OnStreamStopped");
        if (getActivity() == null) {
            stopContentPoller();
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                stopContentPoller();
            }

        });
    }

    /**
     * Pauses the current ad slot, or marks the content paused in a content segment; streamPaused
     * is set first so that it holds even before any segment has matched.
     */
    public void onStreamPaused() {
        logger.debug("onStreamPaused");
        streamPaused = true;
        if (currentSegment == null) {
            logger.debug("CTS current Segment is empty. Ignore pause.");
            return;
        }

        if (currentSegment.getSlot() != null) {
            logger.debug("Pausing current slot");
            currentSegment.getSlot().pause();
        } else {
            logger.debug("Setting video state to paused");
            this.setVideoState(IConstants.VideoState.PAUSED);
        }
    }

    /**
     * Resumes the current ad slot, or marks the content playing in a content segment; the first
     * forward poll lands here while currentSegment is still null, which only clears streamPaused.
     */
    public void onStreamResumed() {
        logger.debug("onStreamResumed");
        streamPaused = false;
        if (currentSegment == null) {
            logger.debug("CTS current segment is empty. Ignore resume.");
            return;
        }

        if (currentSegment.getSlot() != null) {
            logger.debug("Resuming current slot");
            currentSegment.getSlot().resume();
        } else {
            logger.debug("Setting video state to playing");
            this.setVideoState(IConstants.VideoState.PLAYING);
        }
    }

    /**
     * The first poll runs 250 ms after the start; the poller schedules each later one itself.
     */
    private void startContentPoller() {
        if (contentProgressHandler != null) {
            contentProgressHandler.postDelayed(contentPoller, 250);
        }
    }

    /**
     * Removing the pending callback ends the self-rescheduling loop.
     */
    private void stopContentPoller() {
        if (contentProgressHandler != null) {
            contentProgressHandler.removeCallbacks(contentPoller);
        }
    }

    @Override
    public void dispose() {
        // The poller is stopped before the base dispose runs, on the UI thread, or at once when the
        // activity is gone.
        onStreamStopped();
        super.dispose();
    }

    /**
     * Returns the URL unchanged; no signing is applied.
     *
     * @param url the stream or metadata URL
     *
     * @return the same URL
     */
    private String signURL(String url) {
        return url;
    }

}
