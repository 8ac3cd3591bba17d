// Stand-in for the FreeWheel SDK's ad: its id.
package tv.freewheel.ad;

public class Ad {
    public int adId;

    public Ad(AdContext context) {
    }
}
