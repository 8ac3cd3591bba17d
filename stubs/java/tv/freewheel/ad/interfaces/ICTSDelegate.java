// Stand-in for the FreeWheel SDK's stitched-stream delegate: the app's video player answers it.
package tv.freewheel.ad.interfaces;

public interface ICTSDelegate {
    /** Position in the stitched stream, in milliseconds. */
    long getCurrentTimePosition();

    float getPlayerVolume();
}
