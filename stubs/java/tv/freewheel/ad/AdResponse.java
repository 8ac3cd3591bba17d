// Stand-in for the FreeWheel SDK's ad response: parses the stand-in ad server's answer into
// temporal slots, and (through videoAsset) one slot from each CTS break's metadata lines.
package tv.freewheel.ad;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.cts.CTSAdResponse;
import tv.freewheel.ad.cts.CTSArrayListUtil;
import tv.freewheel.ad.cts.CTSArraySeparator;
import tv.freewheel.ad.cts.CTSConstants;
import tv.freewheel.ad.cts.CTSMetadataLine;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.slot.Slot;
import tv.freewheel.utils.Logger;
import tv.freewheel.utils.StringUtils;

public class AdResponse {
    protected Logger logger = Logger.getLogger(this);
    protected AdContext context;
    protected List<Ad> ads = new ArrayList<Ad>();
    protected VideoAsset videoAsset = new VideoAsset();
    final List<Slot> temporalSlots = new ArrayList<Slot>();

    public AdResponse(AdContext context) {
        this.context = context;
    }

    /** One temporal slot a line: "customId PREROLL|MIDROLL|POSTROLL adDuration [adDuration ...]". */
    void parse(String response) {
        for (String line : response.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 3) {
                throw new IllegalArgumentException("Not a slot: " + line);
            }
            Slot slot = new Slot(context, fields[0], IConstants.TimePositionClass.valueOf(fields[1]), 0);
            for (int i = 2; i < fields.length; i++) {
                Ad ad = new Ad(context);
                // Ad ids are numbered 1, 2, 3 and on, in the order the ads are read across all
                // slots, whereas the FreeWheel SDK takes each ad's id from the ad server's
                // response.
                ad.adId = ads.size() + 1;
                ads.add(ad);
                slot.addAdInstance(new AdInstance(ad, slot,
                        new AdInstance.CreativeRendition(Double.parseDouble(fields[i]), null)));
            }
            temporalSlots.add(slot);
        }
    }

    public class VideoAsset {
        /**
         * Makes one temporal slot from a break's lines, the first of which is its position line.
         * Ads start at each ad id line; an ad lasts the sum of its duration lines.
         */
        public void parseCTSMetadata(List<CTSMetadataLine> lines) {
            CTSAdResponse response = (CTSAdResponse) AdResponse.this;
            double position = StringUtils.parseDouble(lines.get(0).payload);
            String customId = null;
            for (CTSMetadataLine line : lines) {
                if (CTSConstants.SLOT_BREAK_TAG.equals(line.identifier)) {
                    customId = line.payloadMap.get(CTSConstants.SLOT_ID_KEY);
                }
            }
            IConstants.TimePositionClass timePositionClass = IConstants.TimePositionClass.MIDROLL;
            if (position == 0) {
                timePositionClass = IConstants.TimePositionClass.PREROLL;
            } else if (position >= response.totalContentTimePosition) {
                timePositionClass = IConstants.TimePositionClass.POSTROLL;
            }
            Slot slot = new Slot(context, customId, timePositionClass, position);
            List<ArrayList<CTSMetadataLine>> adLines = CTSArrayListUtil.componentsSeparatedByValidator(lines,
                    new CTSArraySeparator() {
                        public boolean apply(CTSMetadataLine line) {
                            return CTSConstants.AD_ID_TAG.equals(line.identifier);
                        }
                    });
            for (List<CTSMetadataLine> ad : adLines) {
                double duration = 0;
                for (CTSMetadataLine line : ad) {
                    if (CTSConstants.AD_END_TAG.equals(line.identifier)) {
                        duration += StringUtils.parseDouble(line.payload);
                    }
                }
                slot.addAdInstance(new AdInstance(response.createNewAdWithId(ad.get(0).getAdIdPayload()), slot,
                        new AdInstance.CreativeRendition(duration, "application/x-mpegURL")));
            }
            temporalSlots.add(slot);
        }
    }
}
