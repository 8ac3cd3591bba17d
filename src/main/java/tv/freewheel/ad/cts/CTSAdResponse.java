/*
 * Splits a flat list of parsed stream-metadata lines into ad-slot groups. Each group is stamped
 * with the content time that comes before it and handed to the inherited video asset for parsing.
 * The method also picks up the VMAP request URL and the raw VMAP response from the lines. Content
 * durations add up in totalContentTimePosition, which only the constructor resets, so repeated
 * parseCTSMetadata calls keep counting from the previous total.
 */
package tv.freewheel.ad.cts;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.Ad;
import tv.freewheel.ad.AdContext;
import tv.freewheel.ad.AdResponse;
import tv.freewheel.utils.StringUtils;

public class CTSAdResponse extends AdResponse {


    /**
     * Running sum of the content segment durations seen so far; it becomes each slot's time
     * position.
     */
    public double totalContentTimePosition;

    public URL ctsVMAPAdRequestURL;
    public String ctsVMAPAdResponseXMLDocument;

    public CTSAdResponse(AdContext context) {
        super(context);
        totalContentTimePosition = 0;
    }

    /**
     * Example: take the lines BREAK, AD-COUNT, #EXTINF:15, AD-COUNT, #EXTINF:15, #EXTINF:10, where
     * only the second count parses to 1. The slot is the first five lines. The first #EXTINF stays
     * inside it because the count is not 1 at that point, and the last #EXTINF adds 10 to the
     * content total.
     */
    public void parseCTSMetadata(List<CTSMetadataLine> metadataArray) {

        List<ArrayList<CTSMetadataLine>> slotArrayList = new ArrayList<ArrayList<CTSMetadataLine>>();
        int slotIndex = -1;
        int length = metadataArray.size();
        float adPositionInSlot = 0;
        for (int i = 0; i < length; i++) {
            CTSMetadataLine metadataLine = metadataArray.get(i);
            if (CTSConstants.SLOT_BREAK_TAG.equals(metadataLine.identifier)) {
                slotIndex = i;
            }
            else if (slotIndex >= 0 && metadataLine.identifier.equals(CTSConstants.CONTENT_VIDEO_SEGMENT_DURATION_TAG)) {
                // A position of 0 means no ad-count line was seen since the last slot; the step
                // back ends the copied slot before this line, which the next pass reads again.
                if (adPositionInSlot == 0) {
                    // step back so the segment line is revisited as content duration
                    i--;
                    adPositionInSlot = 1;
                }
                if (adPositionInSlot == 1) {
                    ArrayList<CTSMetadataLine> slotMetadataArray = new ArrayList<CTSMetadataLine>();
                    logger.debug("Slot Index: " + slotIndex + "  " + i);
                    for (; slotIndex < i + 1; slotIndex++) {
                        slotMetadataArray.add(metadataArray.get(slotIndex));
                    }
                    slotMetadataArray = getUpdatedSlotMetadataWithTimePosition(slotMetadataArray,
                                                                     totalContentTimePosition);
                    slotArrayList.add(slotMetadataArray);
                    slotIndex = -1;
                    adPositionInSlot = 0;
                }
            }

            else if (metadataLine.identifier.equals(CTSConstants.AD_COUNT_TAG)) {
                // Any value other than 0 or 1 keeps the slot open, so a following #EXTINF is kept
                // as part of the slot rather than ending it.
                adPositionInSlot = StringUtils.parseFractionToFloatValue(metadataLine.payload);
            }
            else if (metadataLine.identifier.startsWith(CTSConstants.CONTENT_VIDEO_SEGMENT_DURATION_TAG)) {
                // Reached for #EXTINF outside a slot, and for any identifier that starts with it,
                // since an in-slot #EXTINF is caught by the branch above.
                totalContentTimePosition += StringUtils.parseDouble(metadataLine.payload);
            }
            else if (metadataLine.identifier.equals(CTSConstants.VMAP_REQUEST_TAG)) {
                try {
                    ctsVMAPAdRequestURL = new URL(metadataLine.payload);
                }
                catch (MalformedURLException e) {
                    // A malformed URL leaves ctsVMAPAdRequestURL unchanged.
                    logger.warn(e.getMessage());
                }
            }
            else if (metadataLine.identifier.equals(CTSConstants.VMAP_RESPONSE_TAG)) {
                ctsVMAPAdResponseXMLDocument = metadataLine.payload;
            }
        }

        // parsing
        for (ArrayList<CTSMetadataLine> slotMetadataArray : slotArrayList) {
            logger.debug("SlotMetadata size = " + slotMetadataArray.size());
            videoAsset.parseCTSMetadata(slotMetadataArray);
        }

    }

    private ArrayList<CTSMetadataLine> getUpdatedSlotMetadataWithTimePosition(
                                                                              ArrayList<CTSMetadataLine> slotMetadataArray,
                                                                              double newTimePosition) {
        logger.debug("SlotMetadata size in getUpdatedSlotMetadataWithTimePosition = " + slotMetadataArray.size());
        String payload = CTSConstants.SLOT_TIME_POSITION_TAG + ":" + newTimePosition;
        // Prepends a line whose identifier is SLOT_TIME_POSITION_TAG and whose payload is the
        // position, such as 25.0. The passed list is changed in place and returned.
        slotMetadataArray.add(0, new CTSMetadataLine(payload));
        return slotMetadataArray;
    }

    public Ad createNewAdWithId(int id) {
        Ad ad = new Ad(context);

        ad.adId = id;
        // Appends to the inherited ads list, so calling this twice with the same id gives two
        // separate Ad objects.
        ads.add(ad);
        return ad;
    }
}
