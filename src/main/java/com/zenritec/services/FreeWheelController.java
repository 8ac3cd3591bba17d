package com.zenritec.services;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

/**
 * Static façade called from Unity. It forwards to the FreeWheel singleton and reports each state
 * change as a string message to a Unity game object method.
 */
public class FreeWheelController {
	static final String kError 			= "ERROR";
	static final String kRequestEnded 	= "REQUEST_ENDED";
	static final String kRequestFailed 	= "REQUEST_FAILED";
	static final String kRequestStarted	= "REQUEST_STARTED";
	static final String kShowCompleted	= "SHOW_COMPLETED";
	static final String kShowEnded 		= "SHOW_ENDED";
	static final String kShowStarted	= "SHOW_STARTED";
	static final String kSlotLoaded		= "SLOT_LOADED";

	/**
	 * Activity and UnityPlayer used globally
	 */
	private static Activity mUnityActivity;
    private static UnityPlayer mUnityPlayer;

    /**
     * Game object and method where messages to Unity are sent
     */
	private static String mOnFreeWheelMessageObject = "Game";
	private static String mOnFreeWheelMessageMethod = "onFreeWheelMessage";

	/**
	 * Instance of FreeWheel used globally.
	 */
	private static FreeWheel mFreeWheel;

	/**
	 * Every method that uses mFreeWheel requires init() to have run first, or it throws
	 * NullPointerException.
	 */
	public static void addKVP(String key, String value){
		Log.d("FW","addKVP");
		mFreeWheel.addKVP(key, value);
	}

	public static void clearKVP(){
		Log.d("FW","clearKVP");
		mFreeWheel.clearKVP();
	}

	/**
	 * Callback indicating the requestAds() function has ended successfully.
	 *
	 * @param container
	 */
	public static void handleRequestAdsEnded(FrameLayout container){
		UnityPlayer.UnitySendMessage(mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kRequestEnded);
	}

	/**
	 * Callback indicating that the requestAds() function has failed for any reason.
	 *
	 * @param container
	 */
	public static void handleRequestAdsFailed(FrameLayout container){
		UnityPlayer.UnitySendMessage(mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kRequestFailed);
	}

	/**
	 * Callback indicating that the requestAds() function has started.
	 *
	 * @param container
	 */
	public static void handleRequestAdsStarted(FrameLayout container){
		UnityPlayer.UnitySendMessage(mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kRequestStarted);
	}

	/**
	 * Callback indicating that the current show ads request has completed/is completing.
	 *
	 * @param container
	 */
	public static void handleShowAdsCompleted(FrameLayout container){
		UnityPlayer.UnitySendMessage(mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kShowCompleted);
	}

	/**
	 * Callback indicating that any ads have done shown and it's safe to go back to the main game.
	 *
	 * @param container
	 */
	public static void handleShowAdsEnded(FrameLayout container){
		// Restores the Unity player as the activity content, undoing handleShowAdsStarted(). This
		// must run on the UI thread.
		mUnityActivity.setContentView(mUnityPlayer);
		UnityPlayer.UnitySendMessage(mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kShowEnded);
	}

	/**
	 * Callback indicating that any ads have started to be shown.
	 *
	 * @param container		The video container to be shown before the Ads are played.
	 */
	public static void handleShowAdsStarted(FrameLayout container){
		// Replaces the Unity view with the ad container so the video is visible. setContentView
		// requires the UI thread.
		mUnityActivity.setContentView(container);
		UnityPlayer.UnitySendMessage(mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kShowStarted);
	}

	/**
	 * Callback indicating there are slots available to play.
	 *
	 * @param container
	 */
	public static void handleSlotLoaded(FrameLayout container){
		UnityPlayer.UnitySendMessage(mOnFreeWheelMessageObject, mOnFreeWheelMessageMethod, kSlotLoaded);
	}

	/**
	 * Init the FreeWheel instance used through this class, initializing everything in it.
	 * Use setServerInfo() to set the required fields and start making ad requests.
     *
     * @param _activity				Unity3D main Activity object.
	 * @param messageObject			Game Object to send messages to
	 * @param messageMethod			Method to send messages to
     */
    public static void init(Activity _activity, String messageObject, String messageMethod){
		mUnityActivity = _activity;
		
		// Get the Unity player view from the content frame
    	FrameLayout content = mUnityActivity.getWindow().getDecorView().findViewById(android.R.id.content);    	      			
		// Assumes the Unity player is the first child of the content frame. The cast fails if
		// another view sits there.
		mUnityPlayer = (UnityPlayer)content.getChildAt(0);
        Log.d("FWCtrl",content.getChildAt(0).getContext().getApplicationInfo().processName);
		
		// Only the first init creates the FreeWheel instance. Later calls reuse it along with its
		// original activity.
		mFreeWheel = FreeWheel.createInstance(mUnityActivity);
		// The message target is set after the instance is created, so no callbacks are expected
		// during init.
		mOnFreeWheelMessageObject = messageObject;
		mOnFreeWheelMessageMethod = messageMethod;
	}

	/**
	 * Call this to check if there are slots that are ready to be played.
	 *
	 * @return  TRUE if there are slots to be played, false if not
	 */
	public static boolean isReadyToPlayAds(){
		return mFreeWheel.isReadyToPlayAds();
	}

	/**
	 * Removes a single KVP from the pairs to be used for ad requests.
	 * @param key  the key for the KVP to be removed.
	 */
	public static void removeKVP(String key){
		Log.d("FW","removeKVP");
		mFreeWheel.removeKVP(key);
	}

	/**
	 * Queries FreeWheel for ads.  NOTE:  Before doing this, call setServerInfo() to specify the server to look for ads on.
	 */
	public static void requestAds(){
        mFreeWheel.requestAds();
	}

	/**
	 * Set the server information for the ad engine.  This needs to be run *before* requesting ads.
	 *
	 * @param server URL of the FreeWheel server
	 * @param networkId ID of the FreeWheel network
	 * @param profile profile of the FreeWheel network
	 * @param siteSection sitesection ID used when creating site sections in FreeWheel.
	 *
	 * NOTE:  This has to be called atleast once in order to set the server info up correctly
	 */
	public static void setServerInfo(String server, int networkId, String profile, String siteSection, String moduleVideoAssetId, int width, int height){
		mFreeWheel.setServerInfo(server, networkId, profile, siteSection, moduleVideoAssetId, width, height);
	}

	/**
	 * Tells the system to show ads.
	 * NOTE:  This should be done only after requestAds() has been called.
	 */
	public static void showAds() {
		// Prevents showAds() from running, and disposing of the context, when no preloaded slot
		// remains. Unity gets no message in that case.
		if (mFreeWheel.isReadyToPlayAds()) {
			mFreeWheel.showAds();
		}
	}

}
