// Stand-in for the FreeWheel SDK's site section of an ad request.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class SiteSectionConfiguration {
    private final String id;

    /**
     * idType is dropped here. The FreeWheel SDK keeps it.
     */
    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
