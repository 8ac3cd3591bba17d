// Stand-in for the FreeWheel SDK's video asset of an ad request: its id and duration in seconds.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class VideoAssetConfiguration {
    private final String id;
    private final double duration;

    /**
     * Only id and duration are kept here. The FreeWheel SDK also keeps the id, duration and
     * auto-play types.
     */
    public VideoAssetConfiguration(String id, IConstants.IdType idType, double duration,
                                   IConstants.VideoAssetDurationType durationType,
                                   IConstants.VideoAssetAutoPlayType autoPlayType) {
        this.id = id;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public double getDuration() {
        return duration;
    }
}
