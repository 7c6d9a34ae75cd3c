// Stand-in for the FreeWheel ad SDK (not served by Maven Central): a capability switch of an ad request.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class CapabilityConfiguration {
    private final String capability;
    private final IConstants.CapabilityStatus status;

    public CapabilityConfiguration(String capability, IConstants.CapabilityStatus status) {
        this.capability = capability;
        this.status = status;
    }
}
