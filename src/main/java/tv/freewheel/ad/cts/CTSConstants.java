/*
 * Holds the tag names that identify metadata lines, the key names read from their key=value
 * payloads, default numeric ids, and a table that translates tracking event names. A line's
 * identifier is the text before its first colon, and the parser compares it with equals. Tags that
 * share a prefix, such as the slot-break tag and the break-position tag, therefore stay distinct.
 */
package tv.freewheel.ad.cts;

import java.util.HashMap;
import java.util.Map;

public class CTSConstants {
	public static final String SLOT_BREAK_TAG 					= "#EXT-X-VMAP-AD-BREAK";
	public static final String SLOT_IMPRESSION_EVENT_KEY        = "breakStart";
	public static final String SLOT_IMPRESSION_END_EVENT_KEY    = "breakEnd";
	/**
	 * CTSAdResponse puts a line with this tag at the front of each slot, with the summed content
	 * time as its payload.
	 */
	public static final String SLOT_TIME_POSITION_TAG           = "#EXT-X-VMAP-AD-BREAK-POSITION";

	/**
	 * SLOT_BREAK_END_TAG, AD_END_TAG, CONTENT_VIDEO_SEGMENT_DURATION_TAG and CREATIVE_DURATION_TAG
	 * all hold the same text, so which one a line counts as depends on where the parser meets it.
	 */
	public static final String SLOT_BREAK_END_TAG 				= "#EXTINF";
	public static final String SLOT_EVENT_CALLBACK_TAG 			= "#EXT-X-VMAP-AD-BREAK-TRACKING";

	/**
	 * Its payload is parsed as a fraction; a value of 1 lets the next #EXTINF close the slot in
	 * CTSAdResponse.
	 */
	public static final String AD_COUNT_TAG                     = "#EXT-X-TP-AD-COUNT";

	public static final String AD_END_TAG                       = "#EXTINF";
	public static final String AD_ID_TAG                        = "#EXT-X-VAST-ID";

	public static final String AD_IMPRESSION_TAG				= "#EXT-X-VAST-IMPRESSION";
	public static final String AD_CLICKTHROUGH_TAG 				= "#EXT-X-VAST-VIDEO-CLICK-THROUGH";
	public static final String AD_CLICKTRACKING_TAG 			= "#EXT-X-VAST-VIDEO-CLICK-TRACKING";
	public static final String AD_ERROR_TAG						= "#EXT-X-VAST-ERROR";

	public static final String CONTENT_VIDEO_SEGMENT_DURATION_TAG    = "#EXTINF";

	public static final String AD_EVENT_TRACKING_TAG			= "#EXT-X-VAST-VIDEO-TRACKING";

	public static final String CREATIVE_TAG 					= "#EXT-X-VAST-VIDEO";
	public static final String CREATIVE_DURATION_TAG			= "#EXTINF";

	public static final String CREATIVE_RENDITION_ASSET_NAME_TAG		= "#EXT-X-VAST-TITLE";
	public static final String CREATIVE_RENDITION_ASSET_URL_TAG		= "#EXT-X-VAST-VIDEO-URL";

	/**
	 * The keys in this group are looked up in CTSMetadataLine.payloadMap, which is built from the
	 * comma-separated key=value pairs after the colon.
	 */
	public static final String CREATIVE_RENDITION_KEY  					= "ID";
	public static final String CREATIVE_ID_KEY                          = "CREATIVEID";
	public static final String INFO_KEY_TIME_POSITION_IN_SECONDS        = "TIME_POSITION";

	public static final String EVENT_NAME_KEY = "EVENT";
	public static final String EVENT_URL_KEY = "URL";

	public static final String COMPANION_TAG					= "#EXT-X-VAST-COMPANION";
	public static final String COMPANION_CLICKTHOUGHT_TAG 		= "#EXT-X-VAST-COMPANION-CLICK-THROUGH";

	public static final String COMPANION_TRACKING_TAG 			= "#EXT-X-VAST-COMPANION-TRACKING";

	public static final String COMPANION_STATIC_RESOURCE_TAG 	= "#EXT-X-VAST-COMPANION-STATIC-RESOURCE";

	public static final String COMPANION_HTML_RESOURCE_TAG 		= "#EXT-X-VAST-COMPANION-HTML-RESOURCE";

	public static final String COMPANION_IFRAME_RESOURCE_TAG 	= "#EXT-X-VAST-COMPANION-IFRAME-RESOURCE";

	public static final String SLOT_ID_KEY = "ID";

	// companion ad
	public static final String COMPANION_AD_ID_KEY 				= "ID";

	public static final String COMPANION_WIDTH_KEY 				= "WIDTH";

	public static final String COMPANION_HEIGHT_KEY 			= "HEIGHT";

	public static final int COMPANION_CREATIVE_ID_DEFAULT 			= 12345;

	public static final String COMPANION_CREATIVE_URL_KEY 				= "URL";

	public static final String COMPANION_CREATIVE_TYPE_KEY 				= "CREATIVETYPE";
	public static final String COMPANION_SLOT_ID_KEY 					= "ADSLOTID";



 	/**
 	 * The payload is everything after the first colon, so colons inside the URL are kept.
 	 */
 	public static final String VMAP_REQUEST_TAG 					= "#EXT-X-VMAP-URL";

 	// contains the response to the VMAP request
 	public static final String VMAP_RESPONSE_TAG 					= "#EXT-X-VMAP-URL-RESPONSE";

	public static final String EVENT_STREAM_PROGRESS_UPDATE = "EVENT_PRORESS_UPDATE";

	public static final String COMPANION_CREATIVE_VIEW_TEXT = "creativeView";

	public static final int COMPANION_CREATIVE_RENDITION_ASSET_ID_DEFAULT = 12345;

	public static final String COMPANION_AD_PREFIX  = "FWa_";

	public static final Map<String, String> ctsEventMapping ;

	public static final int CREATIVE_RENDITION_ASSET_ID_DEFAULT = 12345;

	// maps CTS tracking event names to ad event names
	static {
		Map<String, String> hashMap = new HashMap<>();
		hashMap.put("firstQuartile", "firstQuartile");
		hashMap.put("midpoint", "midPoint");
		hashMap.put("thirdQuartile", "thirdQuartile");
		hashMap.put("complete", "complete");
		// Apart from the quartile and complete names, the targets get a leading underscore and
		// hyphenated words, e.g. acceptInvitation becomes _accept-invitation. Keys are
		// case-sensitive, and a name not in the map gives null from get.
		hashMap.put("mute", "_mute");
		hashMap.put("unmute", "_un-mute");
		hashMap.put("expand", "_expand");
		hashMap.put("collapse", "_collapse");
		hashMap.put("pause", "_pause");
		hashMap.put("resume", "_resume");
		hashMap.put("rewind", "_rewind");
		hashMap.put("acceptInvitation", "_accept-invitation");
		hashMap.put("close", "_close");
		ctsEventMapping = hashMap;
	}
}
