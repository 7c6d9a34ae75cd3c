// Stand-in for the FreeWheel ad SDK (not served by Maven Central): the video asset of an ad request.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class VideoAssetConfiguration {
    private final String id;
    private final double duration;
    private int networkId;
    private String fallbackId;

    public VideoAssetConfiguration(String id, IConstants.IdType idType, double duration,
                                   IConstants.VideoAssetDurationType durationType, IConstants.VideoAssetAutoPlayType autoPlayType) {
        this.id = id;
        this.duration = duration;
    }

    public int getNetworkId() { return networkId; }

    public void setNetworkId(int networkId) { this.networkId = networkId; }

    public String getFallbackId() { return fallbackId; }

    public void setFallbackId(String fallbackId) { this.fallbackId = fallbackId; }
}
