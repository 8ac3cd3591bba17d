// Stand-in for the FreeWheel SDK's ad manager: one per process, holding the network id and the
// server URL (left null, so a CTS context falls back to its default) for the contexts it makes.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    private static AdManager instance;

    public String serverUrl;
    public int networkId;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    public IAdContext newContext() {
        return new AdContext(this);
    }
}
