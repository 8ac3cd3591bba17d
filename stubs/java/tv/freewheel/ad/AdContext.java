// Stand-in for the FreeWheel SDK's ad context: one ad request over HTTP to the ad server, its
// answer parsed into temporal slots, events to listeners, renderers registered by content type,
// parameters, volume and video state. Only the members that the project's files call.
package tv.freewheel.ad;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.slot.Slot;
import tv.freewheel.utils.Logger;
import tv.freewheel.utils.URLLoader;
import tv.freewheel.utils.URLRequest;
import tv.freewheel.utils.events.Event;
import tv.freewheel.utils.events.EventDispatcher;

public class AdContext extends EventDispatcher implements IAdContext {
    private static final Constants CONSTANTS = new Constants();

    protected Logger logger = Logger.getLogger(this);
    protected AdManager adManager;
    protected int networkId;
    protected String serverUrl;
    protected AdResponse adResponse;
    protected AdRequestConfiguration requestConfiguration;
    protected boolean requestSubmitted;
    protected URLLoader requestLoader;
    protected final Capabilities capabilities = new Capabilities();
    protected final Visitor visitor = new Visitor();
    protected final AdRequest adRequest = new AdRequest(this);

    private Activity activity;
    private ViewGroup base;
    private final Map<String, String> parameters = new HashMap<String, String>();
    /** Renderer class names by content type, from addRenderer. */
    private final Map<String, String> renderers = new HashMap<String, String>();
    private float adVolume = 1;

    public AdContext(AdManager adManager) {
        this.adManager = adManager;
        this.networkId = adManager.networkId;
        this.adResponse = new AdResponse(this);
    }

    public AdContext(AdContext context) {
        this(context.adManager);
        this.networkId = context.networkId;
        this.serverUrl = context.serverUrl;
        this.activity = context.activity;
        this.base = context.base;
    }

    public IConstants getConstants() {
        return CONSTANTS;
    }

    public void setServer(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void registerVideoDisplayBase(ViewGroup base) {
        this.base = base;
    }

    public ViewGroup getBase() {
        return base;
    }

    /**
     * The level is ignored in this stub, so each call simply overwrites the one value kept per
     * name; the FreeWheel SDK keeps parameters apart by level.
     */
    public void setParameter(String name, String value, IConstants.ParameterLevel level) {
        parameters.put(name, value);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    /** Registers a renderer class ("class://" + name) for each of the comma-separated content types. */
    public void addRenderer(String url, String baseUnit, String adUnit, String contentTypes, String slotProfile,
                            String creativeApi, Map<String, String> rendererParameters) {
        for (String contentType : contentTypes.split(",")) {
            renderers.put(contentType.trim(), url.substring("class://".length()));
        }
    }

    public String getRendererClassName(String contentType) {
        return contentType == null ? null : renderers.get(contentType);
    }

    public void setAdVolume(float volume) {
        if (volume == adVolume) {
            return;
        }
        adVolume = volume;
        for (Slot slot : adResponse.temporalSlots) {
            slot.setAdVolume(volume);
        }
    }

    public void setVideoState(IConstants.VideoState state) {
        logger.debug("Video state: " + state);
    }

    public List<ISlot> getTemporalSlots() {
        return new ArrayList<ISlot>(adResponse.temporalSlots);
    }

    /**
     * Always empty in this stub, because parse builds only temporal slots; the FreeWheel SDK
     * returns the non-temporal slots of the ad response.
     */
    public List<ISlot> getNonTemporalSlots() {
        return new ArrayList<ISlot>();
    }

    public ISlot getSlotByCustomId(String customId) {
        for (Slot slot : adResponse.temporalSlots) {
            if (slot.getCustomId().equals(customId)) {
                return slot;
            }
        }
        return null;
    }

    protected String getUserAgent() {
        return "FreeWheel stand-in";
    }

    protected void addDPRToAdRequest() {
        // No device data here.
    }

    protected void addLocationToAdRequest() {
        // No location here.
    }

    protected void setupRequestWithConfiguration(AdRequestConfiguration requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }

    protected URLRequest buildRequest() {
        if (networkId <= 0 || serverUrl == null) {
            logger.error("invalid networkId or serverUrl");
            return null;
        }
        addDPRToAdRequest();
        addLocationToAdRequest();
        String url = adRequest.toTypeBUrl(serverUrl + "/ad/g/1", false, new HashMap<String, String>());
        return new URLRequest(url, getUserAgent(), 1, "text/plain", null);
    }

    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        if (configuration == null || requestSubmitted) {
            logger.warn("Cannot submit this ad request.");
            return;
        }
        requestSubmitted = true;
        setServer(configuration.getServerURL());
        setupRequestWithConfiguration(configuration);

        requestLoader = new URLLoader();
        requestLoader.addEventListener(URLLoader.LOAD_COMPLETE, new IEventListener() {
            public void run(IEvent event) {
                try {
                    adResponse.parse((String) event.getData().get("message"));
                } catch (RuntimeException e) {
                    notifyRequestFailed("Invalid ad response: " + e);
                    return;
                }
                notifyRequestComplete();
            }
        });
        requestLoader.addEventListener(URLLoader.LOAD_ERROR, new IEventListener() {
            public void run(IEvent event) {
                notifyRequestFailed((String) event.getData().get("message"));
            }
        });
        requestLoader.load(buildRequest(), timeoutSeconds);
    }

    protected void notifyRequestComplete() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(CONSTANTS.INFO_KEY_SUCCESS(), "true");
        dispatchEvent(new Event(CONSTANTS.EVENT_REQUEST_COMPLETE(), data));
    }

    private void notifyRequestFailed(String message) {
        logger.warn("Ad request failed: " + message);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(CONSTANTS.INFO_KEY_SUCCESS(), "false");
        data.put("message", message);
        dispatchEvent(new Event(CONSTANTS.EVENT_REQUEST_COMPLETE(), data));
    }

    public void dispose() {
        removeAllEventListeners();
    }

    /** Capabilities of this player, by name. */
    public static class Capabilities {
        private final Map<String, IConstants.CapabilityStatus> statuses = new HashMap<String, IConstants.CapabilityStatus>();

        public void setCapability(String name, IConstants.CapabilityStatus status) {
            statuses.put(name, status);
        }

        public IConstants.CapabilityStatus getCapability(String name) {
            return statuses.get(name);
        }
    }

    /** The viewer; no address is known here. */
    public static class Visitor {
        public String ipV4Address;
    }
}
