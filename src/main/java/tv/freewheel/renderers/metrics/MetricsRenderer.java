/*
 * Turns stream progress into ad metrics without drawing any ad content. load registers the
 * supported ad events and, when the active rendition has a positive duration, subscribes to stream
 * progress updates. start dispatches the started event and may lay a full-size click-catching View
 * over the slot base. The progress listener measures playhead from the first reported position,
 * dispatches quartile events as fractions of the duration are crossed, and calls stop at the end
 * or on a seek before the start. stop sends any quartiles not yet sent, and cleanUp removes the
 * listener, click view and volume delegate.
 */
package tv.freewheel.renderers.metrics;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import tv.freewheel.ad.AdInstance;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.renderers.interfaces.IRenderer;
import tv.freewheel.renderers.interfaces.IRendererContext;
import tv.freewheel.utils.DisplayUtils;
import tv.freewheel.utils.Logger;
import tv.freewheel.utils.renderer.ParamParser;
import tv.freewheel.utils.renderer.RendererVolumeDelegate;

public class MetricsRenderer implements IRenderer {
    private IRendererContext rendererContext;
    private ISlot slot;
    /**
     * Double.MIN_VALUE is the smallest positive double and serves as a marker meaning no progress
     * update has arrived yet.
     */
    private double startTps = Double.MIN_VALUE;
    private double currentTps = Double.MIN_VALUE;
    private double playHeadTime = -1;
    /**
     * Highest event sent so far: -1 none, 1 first quartile, 2 midpoint, 3 third quartile, 4
     * complete. It only rises, so each event is dispatched at most once.
     */
    private int quartilesSent = -1;
    private double duration = -1;
    private View clickView;
    private Constants constants;
    private boolean shouldHandleClick = false;
    private RendererVolumeDelegate volumeDelegate = null;

    private IEventListener progressUpdateListener = new IEventListener() {
        public void run(IEvent e) {
            // The unboxing cast throws if the entry is missing or is not a Double.
            double timePositionInSeconds =  (Double)e.getData().get(
                    constants.INFO_KEY_TIME_POSITION_IN_SECONDS());
            // The first update only fixes the baseline; playhead is measured from it and no event
            // is sent.
            if (startTps == Double.MIN_VALUE) {
                startTps = timePositionInSeconds;
                return;
            }
            if (timePositionInSeconds < startTps) {
                /* User decided to seek back to before where ad starts. */
                stop();
                return;
            }
            if (timePositionInSeconds < currentTps) {
                /*
                 * User seeks backwards to somewhere in ad. No events are sent;
                 * only currentTps is updated.
                 */
                currentTps = timePositionInSeconds;
                return;
            }
            currentTps = timePositionInSeconds;
            // Example: duration 30, startTps 100, update at 115 gives playhead 15 and ratio 0.5,
            // so first quartile and midpoint both go out if neither was sent before.
            if (duration > 0 && currentTps - startTps > 0) {
                playHeadTime = currentTps - startTps;

                /*
                 * A slightly bigger num than ad duration will be tolerated in
                 * case asset's porgress exceeds preset duration
                 */
                if (playHeadTime <= duration + 3) {
                    // Allows up to 3 seconds past the duration; with duration 30, a playhead of 32
                    // gives a ratio near 1.07 and still sends the remaining events.
                    sendQuartiles(playHeadTime / duration);
                }
                if (currentTps - startTps >= duration) {
                    // stop runs cleanUp, which unregisters this listener, so no later updates are
                    // handled.
                    stop();
                }
            }
        }
    };
    protected Logger logger = Logger.getLogger(this);

    public void load(IRendererContext context) {
        logger.debug("MetricsRenderer init");
        rendererContext = context;
        constants = (Constants)rendererContext.getConstants();
        // On Android TV the click event is declared unsupported, matching start, which never adds
        // a click view there.
        if (DisplayUtils.isAndroidTV(context.getActivity())) {
            rendererContext.setSupportedAdEvent(constants.EVENT_AD_CLICK(), false);
        } else {
            rendererContext.setSupportedAdEvent(constants.EVENT_AD_CLICK(), true);
        }
        rendererContext.setSupportedAdEvent(constants.EVENT_AD_QUARTILE(),true);
        rendererContext.setSupportedAdEvent(constants.EVENT_AD_FIRST_QUARTILE(),
                true);
        rendererContext.setSupportedAdEvent(constants.EVENT_AD_MIDPOINT(), true);
        rendererContext.setSupportedAdEvent(constants.EVENT_AD_THIRD_QUARTILE(),
                true);
        rendererContext.setSupportedAdEvent(constants.EVENT_AD_COMPLETE(), true);
        rendererContext.setSupportedAdEvent(constants.EVENT_AD_MUTE(), true);
        rendererContext.setSupportedAdEvent(constants.EVENT_AD_UNMUTE(), true);
        // With a duration of zero or less no progress listener is added, and start stops the ad at
        // once.
        duration = context.getAdInstance().getActiveCreativeRendition().getDuration();
        if(duration > 0){
            ((AdInstance)rendererContext.getAdInstance()).getAdContext().addEventListener(constants.EVENT_STREAM_PROGRESS_UPDATE(), progressUpdateListener);
        }
        context.dispatchEvent(constants.EVENT_AD_LOADED());
    }

    public double getDuration() {
        // Returns -1 whatever the rendition duration is.
        return -1;
    }

    public void start() {
        // setVolume relies on this delegate, which exists only from start until cleanUp.
        volumeDelegate = new RendererVolumeDelegate(rendererContext);
        rendererContext.dispatchEvent(constants.EVENT_AD_STARTED());
        if(duration <= 0){
            // duration is not positive here, so stop sends no quartiles and just cleans up and
            // dispatches stopped.
            stop();
            return;
        }
        slot = rendererContext.getAdInstance().getSlot();
        ViewGroup base = slot.getBase();
        ParamParser paramParser = new ParamParser(rendererContext, "");
        if (DisplayUtils.isAndroidTV(rendererContext.getActivity())) {
            shouldHandleClick = false;
        } else {
            // The click detection parameter defaults to true when absent.
            shouldHandleClick = paramParser.parseBoolean(constants.PARAMETER_CLICK_DETECTION(), true);
        }
        if (base == null || !shouldHandleClick) {
            return;
        }
        clickView = new View(rendererContext.getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The overlay is added last with MATCH_PARENT size, so it covers the slot base and
        // receives the taps.
        base.addView(clickView, layoutParams);
        clickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logger.debug("onClick");
                onAdViewClicked();
            }
        });

    }

    public void pause() {
        logger.warn("ignore");
    }

    public void resume() {
        logger.warn("ignore");
    }

    public void stop() {
        logger.debug("stop");
        // A stop before the end, including one from a seek before the start, still reports every
        // unsent quartile and complete.
        if(duration > 0)
            sendMissingQuartiles();
        cleanUp();
        // stopped is dispatched only after cleanup has run.
        rendererContext.dispatchEvent(constants.EVENT_AD_STOPPED());
    }

    public void dispose() {
        // Unlike stop, dispose sends no quartiles and no stopped event.
        cleanUp();
    }

    public double getPlayheadTime() {
        // Stays -1 until an update past the starting position arrives.
        return playHeadTime;
    }

    public Map<String, String> getModuleInfo() {
        Map<String, String> ret = new HashMap<String, String>();
        ret.put(constants.INFO_KEY_MODULE_TYPE(), IConstants.ModuleType.RENDERER.toString());
        return ret;
    }

    public void resize() {
        logger.debug("resize() cannot be supported. Ignore.");
    }

    public void setVolume(float volume) {
        logger.debug("setVolume(" + volume + ")");
        volumeDelegate.onAdVolumeChanged(volume);
    }

    private void sendQuartiles(double activePosition){
        logger.debug("Current ad progress: " + playHeadTime + "/" + duration + " = " + (playHeadTime / duration));
        // The checks are independent rather than else-if, so one call can send several events in
        // order; a ratio of 0.8 after none sent gives first quartile, midpoint and third quartile.
        if(activePosition >= 0.25 && quartilesSent < 1){
            logger.debug("sendQuartiles " + activePosition);

            rendererContext.dispatchEvent(constants.EVENT_AD_FIRST_QUARTILE());
            quartilesSent = 1;
        }

        if(activePosition >= 0.5 && quartilesSent < 2){
            logger.debug("sendQuartiles " + activePosition);

            rendererContext.dispatchEvent(constants.EVENT_AD_MIDPOINT());
            quartilesSent = 2;
        }

        if(activePosition >= 0.75 && quartilesSent < 3){
            logger.debug("sendQuartiles " + activePosition);

            rendererContext.dispatchEvent(constants.EVENT_AD_THIRD_QUARTILE());//third
            quartilesSent = 3;
        }

        // Be tolerant to progress updates not quite reaching the full duration
        if(activePosition >= 0.95 && quartilesSent < 4){
            logger.debug("sendQuartiles " + activePosition);

            // Complete fires at 95 percent; with duration 20, a playhead of 19 is enough.
            rendererContext.dispatchEvent(constants.EVENT_AD_COMPLETE());
            quartilesSent = 4;
        }
    }

    private void sendMissingQuartiles(){
        logger.debug("sendMissingQuartiles");
        // A ratio of 1 passes every threshold, so all unsent events go out.
        sendQuartiles(1);
    }

    public void onAdViewClicked() {
        logger.debug("onAdViewClicked: shouldHandleClick = " + shouldHandleClick);
        // Disabling the view for 1000 ms drops repeated taps; the re-enable is posted to the main
        // looper and is skipped when there is no activity.
        clickView.setEnabled(false);
        if (rendererContext.getActivity() != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // cleanUp may have cleared clickView before this delayed task runs.
                    if (clickView != null) {
                        clickView.setEnabled(true);
                    }
                }
            }, 1000);
        }
        rendererContext.dispatchEvent(constants.EVENT_AD_CLICK());
    }

    public void cleanUp() {
        logger.debug("cleanUp");
        // Clearing the listener reference after removal lets cleanUp run more than once, from
        // stop and dispose, without removing it twice.
        if (progressUpdateListener != null) {
            ((AdInstance)rendererContext.getAdInstance()).getAdContext().removeEventListener(constants.EVENT_STREAM_PROGRESS_UPDATE(), progressUpdateListener);
            progressUpdateListener = null;
        }
        // slot is set only in start after a positive duration, so no removal is tried when the
        // overlay was never set up.
        if (slot != null && slot.getBase() != null && clickView != null) {
            slot.getBase().removeView(clickView);
            clickView = null;
        }
        if (volumeDelegate != null) {
            // Nulling the delegate lets cleanUp run again from dispose without disposing it twice.
            volumeDelegate.dispose();
            volumeDelegate = null;
        }
    }
}
