package com.zenritec.services;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;
import tv.freewheel.ad.request.config.utils.Size;

/**
 * Android bridge between a Unity game and the FreeWheel ad SDK. Every result goes out through
 * FreeWheelController callbacks, and view work is posted to the UI thread.
 */
public class FreeWheel {
	private Activity activity;

	private FrameLayout videoContainer;
	private AdRequestConfiguration requestConfig;
	private IAdManager adManager;
	private IAdContext adContext;
	private IConstants freeWheelConstants;

	// Used for counting preloaded slots so we can call handleSlotLoaded() only the first time a slot is preloaded
	private volatile boolean waitingRequestResult;
    private volatile int preloadedSlotCount;
    private List <ISlot> temporalSlots;

	/**
	 * Server info to use.
	 */
	private String server = null;
	private int networkId = -1;
	private String profile = null;
	private String siteSection = null;
    private String videoAssetId = null;
    private Size playerSize = null;

    // Demo server info; currently not used.
	private String demoServer = "http://demo.v.fwmrm.net";
	private int demoNetworkId = 42015;
	private String demoProfile = "fw_tutorial_android";
	private String demoSiteSection = "fw_tutorial_android";
    private String demoVideoAssetId = "fw_simple_tutorial_asset";

	/**
	 * Used for showing ads with FreeWheel, all measures are in seconds.
	 */
	private int videoDuration = 160;
	private double requestTimeout = 90;

    /**
	 * Values used for KVPS
	 */
    private HashMap <String, String> kvPairs;
    
	/**
	 * Class meant to display countdown over ad.
	 */
	TextDrawable countdownText = null;
	
	/**
	 * Timer used to call function at intervals to update countdown text.
	 */
	private Timer countdownTimer = null;
	
	/**
	 * Class used for just dumping the countdown on top of Unity.
	 */
	TextView titleView = null;
	
	public static FreeWheel instance = null;
	/**
	 * Lazily creates the single shared instance. Later calls return the existing one and ignore
	 * their activity argument, so the first activity passed is kept for the life of the process.
	 */
	public static FreeWheel createInstance(Activity activity) {
		if (instance == null) {
			instance = new FreeWheel(activity);
		}
		return instance;
	}
	
    /**
     * Views and the countdown timer are built on the UI thread asynchronously. They may still be
     * null for a short time after the constructor returns.
     */
    private FreeWheel(Activity activity) {
    	// Save activity for later
	    this.activity = activity;
	    this.waitingRequestResult = false;

	    // Initialize KVPs
	    this.kvPairs = new HashMap<String, String>();
	    
        // The ad manager is made synchronously, so setServerInfo() can call setNetwork() as soon
        // as the constructor has returned.
        createAdManager();

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set up video container
                videoContainer = new FrameLayout(FreeWheel.this.activity);

                // Set up layout for showing callback text to users.
                // First off, the countdown timer text which is drawn at the value specified
                // in the setPosition() call.
                countdownText = new TextDrawable();
                countdownText.setText("");
                countdownText.setTextSize(30);
                countdownText.setPosition(15, 45);

                // Finally, for dumping text and overlays for general use on screen
                LinearLayout layout = new LinearLayout(FreeWheel.this.activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                RadioGroup.LayoutParams textViewParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                layout.setLayoutParams(textViewParams);

                titleView = new TextView(FreeWheel.this.activity);
                titleView.setTextColor(Color.WHITE);
                titleView.setBackgroundColor(Color.BLACK);

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(params);
                // Placeholder text. It is replaced by the first setCountdownText() call.
                titleView.setText("Hallo Welt!");
                // This adds the last view, which will put the textView above any other views.
                videoContainer.addView(titleView);
                titleView.bringToFront();

                // A single Timer thread runs every UpdateCountdownTask. The tasks reschedule
                // themselves on it.
                countdownTimer = new Timer();
                Log.d("FW","Timer configured!");
            }
        });
    }

	/**
	 * Create the FreeWheel AdManager which will be used to create an ad context from.
	 * Only set up once.
	 */
	private void createAdManager() {
		adManager = AdManager.getInstance(this.activity.getApplicationContext());
	}

	/**
	 * Create a new adContext and configure it for use.
	 */
	private void createAndConfigAdContext() {
		// A fresh context is created for every request. It is disposed of in showAds() once no
		// temporal slots remain.
		adContext = adManager.newContext();
		freeWheelConstants = adContext.getConstants();

        SiteSectionConfiguration sectionConfig = new SiteSectionConfiguration(siteSection, IConstants.IdType.CUSTOM);
        VideoAssetConfiguration assetConfig = new VideoAssetConfiguration(videoAssetId, IConstants.IdType.CUSTOM, videoDuration, IConstants.VideoAssetDurationType.EXACT, IConstants.VideoAssetAutoPlayType.NONE);
        // A fresh configuration per request, so it carries the "_fw_coppa"=1 key value and only
        // the KVPs set now.
        requestConfig = new AdRequestConfiguration(this.server, this.profile, this.playerSize);
        KeyValueConfiguration coppaConfig = new KeyValueConfiguration("_fw_coppa", "1");
        requestConfig.addKeyValueConfiguration(coppaConfig);
        requestConfig.setPlayerProfile(profile);
        requestConfig.setSiteSectionConfiguration(sectionConfig);
        requestConfig.setVideoAssetConfiguration(assetConfig);
        addKVPtoFWRequest(requestConfig);

	    adContext.setActivity(activity);
	    // Ads render into videoContainer. showAds() swaps that container in as the activity
	    // content.
	    adContext.registerVideoDisplayBase(this.videoContainer);

	    // Add listeners
	    Log.d("FW", "Adding context listeners");
	    addContextListeners();
        Log.d("FW","createAndConfigAdContext complete.");
    }

    /**
     * Add the appropriate context listeners based upon the stored adContext.
     */
    private void addContextListeners() {
	    adContext.addEventListener(freeWheelConstants.EVENT_REQUEST_COMPLETE(), new IEventListener() {
	      @Override
	      public void run(IEvent event) {
	        // The success key is read unconditionally. If the event data lacks it, toString() on
	        // null throws inside the listener.
	        boolean isRequestComplete = freeWheelConstants.EVENT_REQUEST_COMPLETE().equals(event.getType());
	        boolean succeeded = Boolean.parseBoolean(event.getData().get(freeWheelConstants.INFO_KEY_SUCCESS()).toString());

	        if (isRequestComplete && succeeded) {
	          handleSuccessfulRequest();
	        } else {
	        	// On success the pending flag stays set until a slot reports preloaded, or is
	        	// cleared in handleSuccessfulRequest() when there is no slot to preload.
	        	waitingRequestResult = false;
	          handleFailedRequest();
	        }
	      }
	    });

	    adContext.addEventListener(freeWheelConstants.EVENT_SLOT_PRELOADED(), new IEventListener() {
			@Override
			public void run(IEvent event) {
				Log.d("FW", "slot preloaded");
				waitingRequestResult = false;
				// Counts slots that are ready. showAds() decrements it, and isReadyToPlayAds()
				// gates on it being greater than 0.
				preloadedSlotCount++;
				// On first slot, notify Unity
				if (preloadedSlotCount == 1){
					FreeWheel.this.activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							// Tell Unity to create a callback that it found a slot.
				  			FreeWheelController.handleSlotLoaded(videoContainer);
				  		}
					});
				}
			}
	    });

	    adContext.addEventListener(freeWheelConstants.EVENT_SLOT_ENDED(), new IEventListener() {
			@Override
			public void run(IEvent event) {
				String slotCustomId = (String)event.getData().get(freeWheelConstants.INFO_KEY_SLOT_CUSTOM_ID());
				ISlot slot = adContext.getSlotByCustomId(slotCustomId);
				// This check only logs. Every slot end, preroll or not, reports show-ended and
				// restores the Unity view.
				if (slot.getSlotTimePositionClass() == IConstants.TimePositionClass.PREROLL){
					Log.d("FW","TIME_POSITION_CLASS_PREROLL complete showAds again.");
				}
				FreeWheelController.handleShowAdsEnded(videoContainer);
			}
	    });

	    adContext.addEventListener(freeWheelConstants.EVENT_AD_COMPLETE(), new IEventListener() {
			@Override
			public void run(IEvent event) {
				// Guard against this listener receiving other event types. Only AD_COMPLETE is
				// forwarded.
				if (event.getType().equals(freeWheelConstants.EVENT_AD_COMPLETE())) {
					Log.d("FW", "Ad complete!");
					FreeWheelController.handleShowAdsCompleted(videoContainer);
				}
			}
	    });
    }

	/**
	 * Take the current collection of KVPs and add them to the request configuration.
	 * NOTE:  KVPs are set via addKVP() and removeKVP(), so set those before calling any requests.
	 * @param requestConfig  	the request configuration to add the KVPs to
	 */
	private void addKVPtoFWRequest(AdRequestConfiguration requestConfig){
		Log.d("FW","addKVPtoFWRequest");
		if (kvPairs != null) {
            for (Map.Entry<String, String> entry : kvPairs.entrySet())
            {
                Log.d("FW",entry.getKey() + " = "+ entry.getValue());
                requestConfig.addKeyValueConfiguration(new KeyValueConfiguration(entry.getKey(), entry.getValue()));
            }
		}
	}

	/**
	 * Called when a get ads request fails.
	 *
	 * NOTE:  DO NOT call UI related calls without calling runOnUiThread!
	 */
	private void handleFailedRequest() {
	    Log.d("FW", "Request Failed!");
        // Callers run on SDK or worker threads, and the controller callback touches views, so it
        // is posted to the UI thread.
        this.activity.runOnUiThread(new Runnable() {
			@Override
            public void run() {
                FreeWheelController.handleRequestAdsFailed(videoContainer);
            }
        });
	}

	/**
	 * Called when an ad request succeeds.  Tells every temporal slot to preload.
	 *
	 * NOTE:  DO NOT call UI related calls without calling runOnUiThread!
	 */
	private void handleSuccessfulRequest() {
	    Log.d("FW", "Request Successful!");

	    // Reset before slots start preloading so the first EVENT_SLOT_PRELOADED counts as 1.
	    preloadedSlotCount = 0;

	    // Get all slots.
	    temporalSlots = adContext.getTemporalSlots();
	    // No slot will report preloaded, so nothing is pending any more.
	    if (temporalSlots.isEmpty()) {
	    	waitingRequestResult = false;
	    }
	    List<ISlot> nonTemporalSlots = adContext.getNonTemporalSlots();

	    Log.d("FW", "Temporal slot count: " + temporalSlots.size());
	    Log.d("FW", "NON temporal slot count: " + nonTemporalSlots.size());

	    // All UI calls need to be put in runOnUiThread() so things don't break
	    FreeWheel.this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Tell each ad slot to preload
				// Each slot will send a listener notice via freeWheelConstants.EVENT_SLOT_PRELOADED() when the slot has a slot to show.
				for (ISlot slot : temporalSlots){
					slot.preload();
				}                                    

            	// This fires right after preload is started, before any slot has finished loading.
            	// Readiness is signalled separately through handleSlotLoaded().
            	FreeWheelController.handleRequestAdsEnded(videoContainer);
			}
	    });

	}

	/**
	 * Used for generating a pseudo-random number.
	 *
	 * @return int containing a pseudo-randomly generated int between 0 and 2147483647 (2^31-1)
	 */
	private int randomInt() {
		// Math.random() is in [0,1), so the result is 0 to 2147483646. For example, 0.5 gives
		// floor(1073741823.5) = 1073741823.
		return (int) Math.floor(Math.random() * ((Math.pow(2, 31) - 1)));
	}

	/**
	 * Add a new KVP to be used during ad requests.
	 * @param key		The key for the KVP
	 * @param value		the value for the pair
	 */
	public void addKVP(String key, String value){
        kvPairs.put(key, value);
    }

	/**
	 * Clear the collection of KVPs to be used for ad requests.
	 */
	public void clearKVP(){
        kvPairs.clear();
    }

	/**
	 * Call this to check if there are slots that are ready to be played.
	 *
	 * @return  TRUE if there are slots to be played, false if not
	 */
	public boolean isReadyToPlayAds(){
		// This is only as accurate as the preload and play counting. It does not query the SDK.
		return (preloadedSlotCount > 0);
	}

	/**
	 * Removes a single KVP from the pairs to be used for ad requests.
	 * @param key  the key for the KVP to be removed.
	 */
	public void removeKVP(String key){
        kvPairs.remove(key);
    }

	/**
	 * Queries FreeWheel for ads.  NOTE:  Before doing this, call setServerInfo() to specify the server to look for ads on.
	 */
	public void requestAds() {
		// All checks and flag updates happen on the UI thread, which serialises concurrent
		// requestAds() calls.
		this.activity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		// Make sure server info has been set
				if (server == null || networkId == -1 || profile == null || siteSection ==  null || videoAssetId == null) {
					Log.d("FW", "Server info missing. Use setServerInfo() first.");
	    			handleFailedRequest();
	    			return;
	    		}

	    		// Make sure there's not another request in progress.
	    		// If yes, then bail, otherwise create and set up a new ad context.
				if (waitingRequestResult) {
					Log.d("FW", "Currently waiting on previous ad request, ignoring new request.");
					handleFailedRequest();
					return;
				}
				else {
					createAndConfigAdContext();
					// Set only after the context is built. A failure is reported through the
					// REQUEST_COMPLETE listener, which clears it again.
					waitingRequestResult = true;
					FreeWheelController.handleRequestAdsStarted(videoContainer);
				}

				// Override the google advertising ID parameter.
				adContext.setParameter(freeWheelConstants.PARAMETER_GOOGLE_ADVERTISING_ID(), 	"false", 										IConstants.ParameterLevel.OVERRIDE );

	    		// requestTimeout is in seconds (90).
	    		adContext.submitRequestWithConfiguration(requestConfig, requestTimeout);
			}
		});
	}
    
    /**
     * Set the seconds remaining in the ad.
     * Currently, this displays onscreen countdown text between the ad break, which while nice is not technically necessary.
     *
     * @param secondsRemaining number of seconds remaining
     */
    public void setCountdownText(int secondsRemaining){
    	// The value is stored in a field and not captured, so if calls come quickly the posted
    	// runnable shows the newest value.
    	this.remainingTime = secondsRemaining;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String countdownTextString = "[Advertisement] Your game will resume in " + Integer.toString(remainingTime) + " seconds.";

                countdownText.setText(countdownTextString);
                titleView.setText(countdownTextString);
                // NOTE:  This is required so our text comes to the front.  Otherwise, the video renders above it!
                titleView.invalidate();
                titleView.bringToFront();
            }
		});
    }
    
    /**
     * Set the server information for the ad engine.  This needs to be run *before* requesting ads.
     *
     * @param server URL of the FreeWheel server
     * @param networkId ID of the FreeWheel network
     * @param profile profile of the FreeWheel network
     * @param siteSection sitesection ID used when creating site sections in FreeWheel.
     * @param videoAssetId custom ID of the video asset
     * @param width width of the render size
     * @param height height of the render size
     *
     * NOTE:  This has to be called atleast once in order to set the server info up correctly
     */
    public void setServerInfo(String server, int networkId, String profile, String siteSection, String videoAssetId, int width, int height){
    	this.server = server;
    	this.networkId = networkId;
    	this.profile = profile;
        this.siteSection = siteSection;
        this.videoAssetId = videoAssetId;

        Log.d("FW","Setting server info: "+this.server+", "+Integer.toString(this.networkId)+", "+this.profile+", "+this.siteSection+", "+this.videoAssetId+", "+width+", "+height);
        // The request configuration is built from these values by each requestAds().
        this.playerSize = new Size(width,height);
    	// The network ID is set on the shared manager, so it applies to contexts created after
    	// this point.
    	adManager.setNetwork( this.networkId );
    }

    /**
     * Tells the system to show ads.
     * NOTE:  This should be done only after requestAds() has been called.
     */
	public void showAds() {
		Log.d("FW","ShowAds running...");
		this.activity.runOnUiThread(new Runnable() {
	    	@Override
	    	public void run() {
				// temporalSlots is null until a request succeeds, and that case throws here. The
				// controller only calls this after isReadyToPlayAds().
				if (temporalSlots.size() > 0){
					Log.d("FW", "ShowAdsStarted slots: "+temporalSlots.size());
					FreeWheelController.handleShowAdsStarted(videoContainer);
					// Slots play in the order the SDK returned them, one per showAds() call.
					ISlot temporalSlot = temporalSlots.get(0);
					temporalSlots.remove(0);

					// Start updating the countdown text while the slot plays.
					countdownTimer.schedule(new UpdateCountdownTask(temporalSlot), 250);
					// The slot's total duration in seconds is truncated to whole seconds, so 29.8
					// is shown as 29.
					setCountdownText((int) temporalSlot.getTotalDuration());

					// Tells slot to play the ad.
					temporalSlot.play();
					titleView.bringToFront();
					// Decremented per slot played. Once it reaches 0, the controller's showAds()
					// stops calling in, even if temporalSlots still has entries.
					preloadedSlotCount--;
				}
				else {
					/**
					 * If no slots left, then that means we're at the end.
					 * Send the ShowAdsEnded() message, cleanup the adContext and exit out.
					 */
                    Log.d("FW","ShowAdsEnded, disposing of adContext");
					FreeWheelController.handleShowAdsEnded(videoContainer);
					// The context is released here. A new requestAds() builds a fresh one.
					adContext.dispose();
					adContext = null;
				}


			}
		});
	}

    /********************************************
     * Class used to display text on Unity canvas
     ********************************************/
    public class TextDrawable extends Drawable {

        private String text = "";

        private final Paint paint = new Paint();

        private float textSize = 22.0f;

        private float textXPos = 0;
        private float textYPos = 0;

        /**
         * Class constructor.
         */
        public TextDrawable() {
            paint.setColor(Color.WHITE);
            paint.setTextSize(22f);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setShadowLayer(6f, 0, 0, Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        /**
         * (non-Javadoc)
         * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
         */
        @Override
        public void draw(Canvas canvas) {
            // The text is scaled relative to a 1440-pixel-wide canvas. For example, with size 30
            // on a 720-wide canvas it draws at 15.
            float screenWidth = canvas.getWidth();
            final float targetScreenWidthDensity = 1440f;	// Reference screen width for the text size
            float textSizeScalingFactor = screenWidth / targetScreenWidthDensity;
            paint.setTextSize(textSize*textSizeScalingFactor);
            // The position is the text baseline in pixels. It is not scaled with the text size.
            canvas.drawText(text, textXPos, textYPos, paint);
        }

        /**
         * (non-Javadoc)
         * @see android.graphics.drawable.Drawable#setAlpha(int)
         */
        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        /**
         * (non-Javadoc)
         * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
         */
        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        /**
         * (non-Javadoc)
         * @see android.graphics.drawable.Drawable#getOpacity()
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Set the X and Y position of where the text should be placed.
         *
         * @param xPos     float containing the x position of the text to be drawn
         * @param yPos     float containing the y position of the text to be drawn
         */
        public void setPosition(float xPos, float yPos) {
            textXPos = xPos;
            textYPos = yPos;
        }

        /**
         * Set the text to be displayed.
         *
         * @param text     the text to be displayed
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * Set the size of the text to be displayed.
         *
         * @param fontSize the size of the text
         */
        public void setTextSize(float fontSize) {
            textSize = fontSize;
        }
    }

    /**
     * Written by setCountdownText() on the calling thread and read later on the UI thread.
     */
    private int remainingTime;
    class UpdateCountdownTask extends TimerTask {
    	private ISlot slot = null;
    	public UpdateCountdownTask(ISlot slot) {
            this.slot = slot;
    	}
        @Override
        public void run() {
            // The slot is dereferenced before the null check, so a null slot throws here rather
            // than being skipped.
            double currentTime = slot.getPlayheadTime();
            double totalDuration = slot.getTotalDuration();
            // Once the playhead reaches the total duration the task stops rescheduling, which ends
            // the countdown loop.
            if (slot != null && currentTime < totalDuration) {
                // Update countdown text.
                setCountdownText((int) (totalDuration - currentTime));
                titleView.postInvalidate();
                // Recreate/reset timer.
                countdownTimer.schedule(new UpdateCountdownTask(slot), 200);
            }
        }
    } // CountdownTask.
    
}
