/*
 * Groups metadata lines into runs that each begin at a line the separator accepts, e.g. [a, S1, b,
 * S2] becomes [[S1, b], [S2]]. Lines before the first accepted one are dropped, and empty input
 * gives an empty list.
 */
package tv.freewheel.ad.cts;

import java.util.ArrayList;
import java.util.List;

public class CTSArrayListUtil {
    public static List<ArrayList<CTSMetadataLine>> componentsSeparatedByValidator(List<CTSMetadataLine> arrayList,
                                                                                  CTSArraySeparator separator) {
        List<ArrayList<CTSMetadataLine>> result = new ArrayList<ArrayList<CTSMetadataLine>>();
        ArrayList<CTSMetadataLine> currentList = null;
        for (CTSMetadataLine obj : arrayList) {
            // if the separator returns true, we start a new list and stick it in the
            // result array
            if (separator.apply(obj)) {
                currentList = new ArrayList<CTSMetadataLine>();
                result.add(currentList);
            }
            if (currentList != null) {
                currentList.add(obj);
            }
        }
        return result;
    }
}
