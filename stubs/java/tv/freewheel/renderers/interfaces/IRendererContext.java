// Stand-in for the FreeWheel SDK's renderer context: what a renderer may ask of its slot.
package tv.freewheel.renderers.interfaces;

import android.app.Activity;

import tv.freewheel.ad.AdInstance;
import tv.freewheel.ad.interfaces.IConstants;

public interface IRendererContext {
    IConstants getConstants();

    Activity getActivity();

    AdInstance getAdInstance();

    /** A parameter set on the ad context, or null. */
    String getParameter(String name);

    void setSupportedAdEvent(String name, boolean supported);

    /** Sends an ad event to the ad context, with the slot's custom id and the ad's id. */
    void dispatchEvent(String name);
}
