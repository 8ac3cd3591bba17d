// Stand-in for the FreeWheel SDK's ad request configuration: server, player profile, site
// section, video asset and key-values of one request.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

import tv.freewheel.ad.request.config.utils.Size;

public class AdRequestConfiguration {
    private String serverURL;
    private String playerProfile;
    private SiteSectionConfiguration siteSectionConfiguration;
    private VideoAssetConfiguration videoAssetConfiguration;
    private final List<KeyValueConfiguration> keyValueConfigurations = new ArrayList<KeyValueConfiguration>();

    public AdRequestConfiguration(String serverURL, String playerProfile) {
        this.serverURL = serverURL;
        this.playerProfile = playerProfile;
    }

    /**
     * The player size is dropped in this stub; the FreeWheel SDK keeps it as the player's
     * dimensions.
     */
    public AdRequestConfiguration(String serverURL, String playerProfile, Size playerSize) {
        this(serverURL, playerProfile);
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getPlayerProfile() {
        return playerProfile;
    }

    public void setPlayerProfile(String playerProfile) {
        this.playerProfile = playerProfile;
    }

    public SiteSectionConfiguration getSiteSectionConfiguration() {
        return siteSectionConfiguration;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSectionConfiguration) {
        this.siteSectionConfiguration = siteSectionConfiguration;
    }

    public VideoAssetConfiguration getVideoAssetConfiguration() {
        return videoAssetConfiguration;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAssetConfiguration) {
        this.videoAssetConfiguration = videoAssetConfiguration;
    }

    public List<KeyValueConfiguration> getKeyValueConfigurations() {
        return keyValueConfigurations;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration keyValueConfiguration) {
        keyValueConfigurations.add(keyValueConfiguration);
    }
}
