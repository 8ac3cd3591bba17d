// Stand-in for the FreeWheel SDK's stitched-stream context interface.
package tv.freewheel.ad.interfaces;

public interface ICTSAdContext extends IAdContext {
    void setDelegate(ICTSDelegate delegate);
}
