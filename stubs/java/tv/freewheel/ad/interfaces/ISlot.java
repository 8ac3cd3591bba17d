// Stand-in for the FreeWheel SDK's slot interface, with the members the project calls.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

public interface ISlot {
    void preload();

    void play();

    IConstants.TimePositionClass getSlotTimePositionClass();

    double getTotalDuration();

    double getPlayheadTime();

    ViewGroup getBase();
}
