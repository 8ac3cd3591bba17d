// Stand-in for the FreeWheel SDK's constants interface: the methods the project calls on it and
// the enums with the values used.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { NONE }

    enum ParameterLevel { OVERRIDE }

    enum TimePositionClass { PREROLL, MIDROLL, POSTROLL }

    enum CapabilityStatus { ON, OFF }

    /** Anything but NONE sends the content stream URL as an encrypted one. */
    enum CTSUrlEncryptionType { CTS_URL_ENCRYPTION_TYPE_NONE, CTS_URL_ENCRYPTION_TYPE_ENCRYPTED }

    enum VideoState { PLAYING, PAUSED, COMPLETED }

    enum ModuleType { RENDERER }

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_PRELOADED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_COMPLETE();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_SLOT_CUSTOM_ID();

    String PARAMETER_GOOGLE_ADVERTISING_ID();
}
