// Stand-in for the FreeWheel SDK's temporal slot. play() plays its ads in turn: an ad whose content
// type has a registered renderer gets a new instance of it, and its stopped event ends the ad;
// any other ad plays by the clock and completes after its duration. Slot events go out on the
// main thread with the slot's custom id.
package tv.freewheel.ad.slot;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.freewheel.ad.AdContext;
import tv.freewheel.ad.AdInstance;
import tv.freewheel.ad.Constants;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.renderers.interfaces.IRenderer;
import tv.freewheel.renderers.interfaces.IRendererContext;
import tv.freewheel.utils.Logger;
import tv.freewheel.utils.events.Event;

public class Slot implements ISlot {
    public IConstants.TimePositionClass timePositionClass;

    private final Logger logger = Logger.getLogger(this);
    private final AdContext context;
    private final Constants constants;
    private final String customId;
    private final double timePosition;
    private final List<AdInstance> adInstances = new ArrayList<AdInstance>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int playingIndex = -1;
    private IRenderer renderer;
    private long playStartMillis = -1;
    private final Runnable adTimer = new Runnable() {
        public void run() {
            dispatchAdEvent(constants.EVENT_AD_COMPLETE(), adInstances.get(playingIndex));
            playAd(playingIndex + 1);
        }
    };

    public Slot(AdContext context, String customId, IConstants.TimePositionClass timePositionClass, double timePosition) {
        this.context = context;
        this.constants = (Constants) context.getConstants();
        this.customId = customId;
        this.timePositionClass = timePositionClass;
        this.timePosition = timePosition;
    }

    public void addAdInstance(AdInstance adInstance) {
        adInstances.add(adInstance);
    }

    public AdContext getAdContext() {
        return context;
    }

    public String getCustomId() {
        return customId;
    }

    public double getTimePosition() {
        return timePosition;
    }

    public IConstants.TimePositionClass getSlotTimePositionClass() {
        return timePositionClass;
    }

    public boolean isLinear() {
        return true;
    }

    public ViewGroup getBase() {
        return context.getBase();
    }

    public double getTotalDuration() {
        double total = 0;
        for (AdInstance adInstance : adInstances) {
            total += adInstance.getActiveCreativeRendition().getDuration();
        }
        return total;
    }

    /** Seconds since play(), at most the total duration. */
    public double getPlayheadTime() {
        if (playStartMillis < 0) {
            return 0;
        }
        return Math.min((SystemClock.uptimeMillis() - playStartMillis) / 1000.0, getTotalDuration());
    }

    public void preload() {
        handler.post(new Runnable() {
            public void run() {
                context.dispatchEvent(new Event(constants.EVENT_SLOT_PRELOADED(), slotData()));
            }
        });
    }

    public void play() {
        logger.debug("Slot " + customId + " plays " + adInstances.size() + " ads");
        playStartMillis = SystemClock.uptimeMillis();
        playAd(0);
    }

    public void stop() {
        if (playingIndex < 0) {
            return;
        }
        handler.removeCallbacks(adTimer);
        IRenderer stopped = renderer;
        renderer = null;
        if (stopped != null) {
            stopped.stop();
        }
        end();
    }

    public void pause() {
        if (renderer != null) {
            renderer.pause();
        }
    }

    public void resume() {
        if (renderer != null) {
            renderer.resume();
        }
    }

    public void setAdVolume(float volume) {
        if (renderer != null) {
            renderer.setVolume(volume);
        }
    }

    private void playAd(int index) {
        playingIndex = index;
        if (index >= adInstances.size()) {
            end();
            return;
        }
        AdInstance adInstance = adInstances.get(index);
        String rendererClass = context.getRendererClassName(adInstance.getActiveCreativeRendition().getContentType());
        if (rendererClass == null) {
            handler.postDelayed(adTimer, (long) (adInstance.getActiveCreativeRendition().getDuration() * 1000));
            return;
        }
        IRenderer started;
        try {
            started = (IRenderer) Class.forName(rendererClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            logger.error("Cannot load renderer " + rendererClass + ": " + e);
            playAd(index + 1);
            return;
        }
        renderer = started;
        started.load(new RendererContext(adInstance, started));
        started.start();
    }

    private void end() {
        playingIndex = -1;
        renderer = null;
        logger.debug("Slot " + customId + " ended");
        context.dispatchEvent(new Event(constants.EVENT_SLOT_ENDED(), slotData()));
    }

    private HashMap<String, Object> slotData() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(constants.INFO_KEY_SLOT_CUSTOM_ID(), customId);
        return data;
    }

    private void dispatchAdEvent(String name, AdInstance adInstance) {
        HashMap<String, Object> data = slotData();
        data.put(constants.INFO_KEY_AD_ID(), adInstance.getAdId());
        context.dispatchEvent(new Event(name, data));
    }

    /** What a renderer sees of its ad, the slot and the context. */
    private class RendererContext implements IRendererContext {
        private final AdInstance adInstance;
        private final IRenderer owner;

        RendererContext(AdInstance adInstance, IRenderer owner) {
            this.adInstance = adInstance;
            this.owner = owner;
        }

        public IConstants getConstants() {
            return constants;
        }

        public Activity getActivity() {
            return context.getActivity();
        }

        public AdInstance getAdInstance() {
            return adInstance;
        }

        public String getParameter(String name) {
            return context.getParameter(name);
        }

        public void setSupportedAdEvent(String name, boolean supported) {
            logger.verbose("Renderer " + (supported ? "supports " : "does not support ") + name);
        }

        public void dispatchEvent(String name) {
            dispatchAdEvent(name, adInstance);
            if (name.equals(constants.EVENT_AD_STOPPED()) && renderer == owner) {
                renderer = null;
                playAd(playingIndex + 1);
            }
        }
    }
}
