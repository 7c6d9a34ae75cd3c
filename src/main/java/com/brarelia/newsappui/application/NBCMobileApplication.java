/*
 * After the base application's onCreate, registers the MobileAppModule supplied by the concrete
 * subclass with D.
 */
package com.brarelia.newsappui.application;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.injection.MobileAppModule;

public abstract class NBCMobileApplication extends NBCApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        D.register(getAppModule());
    }

    @Override
    public abstract MobileAppModule getAppModule();
}
