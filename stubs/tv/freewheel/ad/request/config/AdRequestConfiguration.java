// Stand-in for the FreeWheel ad SDK (not served by Maven Central): the settings of an ad request.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

public class AdRequestConfiguration {
    private final String serverUrl, playerProfile;
    private SiteSectionConfiguration siteSectionConfiguration;
    private VideoAssetConfiguration videoAssetConfiguration;
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();
    private final List<CapabilityConfiguration> capabilities = new ArrayList<>();
    private final List<TemporalSlotConfiguration> slots = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String playerProfile) {
        this.serverUrl = serverUrl;
        this.playerProfile = playerProfile;
    }

    public SiteSectionConfiguration getSiteSectionConfiguration() { return siteSectionConfiguration; }

    public void setSiteSectionConfiguration(SiteSectionConfiguration configuration) { siteSectionConfiguration = configuration; }

    public VideoAssetConfiguration getVideoAssetConfiguration() { return videoAssetConfiguration; }

    public void setVideoAssetConfiguration(VideoAssetConfiguration configuration) { videoAssetConfiguration = configuration; }

    public void addKeyValueConfiguration(KeyValueConfiguration configuration) { keyValues.add(configuration); }

    public void addCapabilityConfiguration(CapabilityConfiguration configuration) { capabilities.add(configuration); }

    public void addSlotConfiguration(TemporalSlotConfiguration configuration) { slots.add(configuration); }
}
