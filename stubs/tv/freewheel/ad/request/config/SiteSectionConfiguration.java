// Stand-in for the FreeWheel ad SDK (not served by Maven Central): the site section of an ad request.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class SiteSectionConfiguration {
    private final String id;
    private final IConstants.IdType idType;
    private int networkId;
    private String fallbackId;

    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
        this.id = id;
        this.idType = idType;
    }

    public int getNetworkId() { return networkId; }

    public void setNetworkId(int networkId) { this.networkId = networkId; }

    public String getFallbackId() { return fallbackId; }

    public void setFallbackId(String fallbackId) { this.fallbackId = fallbackId; }
}
