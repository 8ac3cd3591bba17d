/*
 * Splits one metadata line into an identifier, a payload, and a map of the payload's key=value
 * pairs.
 */
package tv.freewheel.ad.cts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.utils.StringUtils;

public class CTSMetadataLine {
	public String identifier = "";
	public String payload = "";
	public Map<String, String> payloadMap = new HashMap<String, String>();
	public CTSMetadataLine(String str) {
		if (str == null || str.isEmpty()) {
			return;
		}

		// Splits at the first colon only; a null, empty or colon-free line keeps all three fields
		// empty. Pairs are cut at commas, so A=1,B=x=y gives A mapped to 1 and B mapped to x=y.
		int colonIndex = str.indexOf(":");
		if (colonIndex >= 0) {
			identifier = str.substring(0, colonIndex);
			payload = str.substring(colonIndex + 1);
			String[] pairs = payload.split(",");
			for (String pair : pairs) {
				String[] kv = pair.split("=", 2); //In the case of URL, got multiple "=" in value string.
				if (kv.length == 2)
					payloadMap.put(kv[0], kv[1]);
			}
		}
	}

	public static List<CTSMetadataLine> createLineArrayFromMetadata(String[] lines){
		ArrayList<CTSMetadataLine> results = new ArrayList<CTSMetadataLine>();
		for (String line : lines) {
			CTSMetadataLine metadataLine = new CTSMetadataLine(line);
			results.add(metadataLine);
		}
		return results;
	}

	public String getURLPayload() {
		if (payload.contains("URL=")) {
			// Returns all text after the first URL=, commas included.
			return payload.split("URL=", 2)[1];
		}

		return "";
	}

	public int getAdIdPayload() {
		// Takes the leading digits, e.g. 42,CREATIVEID=7 gives 42; a payload that does not start
		// with a digit gives -1.
		if (payload.matches("^\\d+.*")) {
			return StringUtils.parseInt(payload.split("\\D", 2)[0]);
		}
		return -1;
	}

}
