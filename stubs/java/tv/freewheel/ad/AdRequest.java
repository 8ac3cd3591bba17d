// Stand-in for the FreeWheel SDK's ad request: builds the query of a request URL from the given
// parameters, the network and the context's request configuration, URL-encoded.
package tv.freewheel.ad;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;

public class AdRequest {
    private final AdContext context;

    public AdRequest(AdContext context) {
        this.context = context;
    }

    public String toTypeBUrl(String baseUrl, boolean skipsAdSelection, Map<String, String> globalParameters) {
        Map<String, String> parameters = new LinkedHashMap<String, String>(new TreeMap<String, String>(globalParameters));
        if (!parameters.containsKey("nw")) {
            parameters.put("nw", Integer.toString(context.networkId));
        }
        AdRequestConfiguration configuration = context.requestConfiguration;
        parameters.put("prof", configuration.getPlayerProfile());
        if (configuration.getSiteSectionConfiguration() != null) {
            parameters.put("csid", configuration.getSiteSectionConfiguration().getId());
        }
        if (configuration.getVideoAssetConfiguration() != null) {
            parameters.put("caid", configuration.getVideoAssetConfiguration().getId());
            parameters.put("vdur", Double.toString(configuration.getVideoAssetConfiguration().getDuration()));
        }
        StringBuilder url = new StringBuilder(baseUrl).append('?');
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            append(url, parameter.getKey(), parameter.getValue());
        }
        for (KeyValueConfiguration keyValue : configuration.getKeyValueConfigurations()) {
            append(url, keyValue.getKey(), keyValue.getValue());
        }
        return url.substring(0, url.length() - 1);
    }

    private static void append(StringBuilder url, String key, String value) {
        if (value == null) {
            return;
        }
        url.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('&');
    }
}
