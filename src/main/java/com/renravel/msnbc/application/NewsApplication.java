/*
 * Builds the app module at construction and registers it with D once the platform has created the
 * app. It then starts the push autopilot only when the app values ask for push.
 */
package com.renravel.msnbc.application;

import com.brarelia.newsappui.application.NBCMobileApplication;
import com.brarelia.newsappui.utils.MobileAppAutopilot;
import com.renravel.msnbc.injection.D;
import com.renravel.msnbc.injection.NewsAppModule;

public class NewsApplication extends NBCMobileApplication {
    private final NewsAppModule appModule;

    public NewsApplication() {
        appModule = new NewsAppModule(this);
    }

    @Override
    public NewsAppModule getAppModule() {
        return appModule;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        D.register(getAppModule());

        if (D.I().getAppVals().usesUrbanAirshipPush()) {
            MobileAppAutopilot.automaticTakeOff(this);
        }
    }

    @Override
    public boolean isAmazonFlavor() { return "amazon".equals("notamazon"); }
}
