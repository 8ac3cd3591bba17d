// Stand-in for the FreeWheel SDK's renderer volume delegate: turns volume changes into the mute
// event (down to 0) and the unmute event (up from 0). The ad starts at full volume.
package tv.freewheel.utils.renderer;

import tv.freewheel.ad.Constants;
import tv.freewheel.renderers.interfaces.IRendererContext;

public class RendererVolumeDelegate {
    private IRendererContext context;
    private float volume = 1;

    public RendererVolumeDelegate(IRendererContext context) {
        this.context = context;
    }

    public void onAdVolumeChanged(float newVolume) {
        if (context == null) {
            return;
        }
        Constants constants = (Constants) context.getConstants();
        if (newVolume == 0 && volume > 0) {
            context.dispatchEvent(constants.EVENT_AD_MUTE());
        } else if (newVolume > 0 && volume == 0) {
            context.dispatchEvent(constants.EVENT_AD_UNMUTE());
        }
        volume = newVolume;
    }

    public void dispose() {
        context = null;
    }
}
