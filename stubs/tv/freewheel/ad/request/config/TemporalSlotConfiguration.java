// Stand-in for the FreeWheel ad SDK (not served by Maven Central): a requested time slot of an ad request.
package tv.freewheel.ad.request.config;

public class TemporalSlotConfiguration {
    private final String customId, adUnit;
    private final double timePosition;

    public TemporalSlotConfiguration(String customId, String adUnit, double timePosition) {
        this.customId = customId;
        this.adUnit = adUnit;
        this.timePosition = timePosition;
    }
}
