// Stand-in for the FreeWheel SDK's ad manager interface, with the members the project calls.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    IAdContext newContext();

    void setNetwork(int networkId);
}
