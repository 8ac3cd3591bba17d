// Stand-in for the FreeWheel SDK's constants: event, key and parameter names as the project's
// files use them. Ad event names are the ones CTSConstants.ctsEventMapping maps to.
package tv.freewheel.ad;

import tv.freewheel.ad.cts.CTSConstants;
import tv.freewheel.ad.interfaces.IConstants;

public class Constants implements IConstants {
    public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    public String EVENT_SLOT_PRELOADED() { return "slotPreloaded"; }
    public String EVENT_SLOT_ENDED() { return "slotEnded"; }
    public String EVENT_AD_LOADED() { return "adLoaded"; }
    public String EVENT_AD_STARTED() { return "adStarted"; }
    public String EVENT_AD_STOPPED() { return "adStopped"; }
    public String EVENT_AD_CLICK() { return "click"; }
    public String EVENT_AD_QUARTILE() { return "quartile"; }
    public String EVENT_AD_FIRST_QUARTILE() { return "firstQuartile"; }
    public String EVENT_AD_MIDPOINT() { return "midPoint"; }
    public String EVENT_AD_THIRD_QUARTILE() { return "thirdQuartile"; }
    public String EVENT_AD_COMPLETE() { return "complete"; }
    public String EVENT_AD_MUTE() { return "_mute"; }
    public String EVENT_AD_UNMUTE() { return "_un-mute"; }
    public String EVENT_STREAM_PROGRESS_UPDATE() { return CTSConstants.EVENT_STREAM_PROGRESS_UPDATE; }
    public String INFO_KEY_TIME_POSITION_IN_SECONDS() { return CTSConstants.INFO_KEY_TIME_POSITION_IN_SECONDS; }
    public String INFO_KEY_SUCCESS() { return "success"; }
    public String INFO_KEY_SLOT_CUSTOM_ID() { return "slotCustomId"; }
    public String INFO_KEY_AD_ID() { return "adId"; }
    public String INFO_KEY_MODULE_TYPE() { return "moduleType"; }
    public String PARAMETER_GOOGLE_ADVERTISING_ID() { return "useGoogleAdvertisingId"; }
    public String PARAMETER_CLICK_DETECTION() { return "clickDetection"; }
}
