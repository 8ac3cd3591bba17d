// Stand-in for the FreeWheel SDK's ad instance: an ad as placed in a slot, with the creative
// rendition that plays (duration and content type).
package tv.freewheel.ad;

import tv.freewheel.ad.slot.Slot;

public class AdInstance {
    private final Ad ad;
    private final Slot slot;
    private final CreativeRendition rendition;

    public AdInstance(Ad ad, Slot slot, CreativeRendition rendition) {
        this.ad = ad;
        this.slot = slot;
        this.rendition = rendition;
    }

    public int getAdId() {
        return ad.adId;
    }

    public Slot getSlot() {
        return slot;
    }

    public AdContext getAdContext() {
        return slot.getAdContext();
    }

    public CreativeRendition getActiveCreativeRendition() {
        return rendition;
    }

    public static class CreativeRendition {
        private final double duration;
        private final String contentType;

        public CreativeRendition(double duration, String contentType) {
            this.duration = duration;
            this.contentType = contentType;
        }

        public double getDuration() {
            return duration;
        }

        public String getContentType() {
            return contentType;
        }
    }
}
