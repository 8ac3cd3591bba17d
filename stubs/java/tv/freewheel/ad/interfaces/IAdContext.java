// Stand-in for the FreeWheel SDK's ad context interface, with the members the project calls.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    IConstants getConstants();

    void setActivity(Activity activity);

    void registerVideoDisplayBase(ViewGroup base);

    void addEventListener(String type, IEventListener listener);

    void setParameter(String name, String value, IConstants.ParameterLevel level);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    List<ISlot> getTemporalSlots();

    List<ISlot> getNonTemporalSlots();

    ISlot getSlotByCustomId(String customId);

    void dispose();
}
