// Stand-in for the OneTrust consent SDK (not served by Maven Central): where the consent data was downloaded for.
package com.onetrust.otpublishers.headless.Public.DataModel;

public class OTGeolocationModel {
    public String country;
    public String state;
}
