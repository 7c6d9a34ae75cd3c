/*
 * Turns each NBCAnalytics call into a call on the shared event tracker from AppModule, so the
 * methods here forward rather than log themselves. Page views build two maps, one keyed for
 * mParticle and one for Adobe, while subscription errors are first wrapped into a
 * SubscriptionError event.
 */
package com.cylara.analytics

import com.cylara.injection.AppModule

object NBCAnalyticsImplementation : NBCAnalytics {

    override fun trackViewPage(name: AnalyticsPageName, attributionData: AttributionData?) {
        // Page type is always authflow for page views sent here.
        val map = hashMapOf <String, String>(
            MParticleKey.PAGE_NAME.value to name.value,
            MParticleKey.PAGE_TYPE.value to "authflow"
        )
        val adobeMap = hashMapOf<String,String>(
            AdobeContextData.PAGE_NAME.value to name.value,
            AdobeContextData.NEW_PAGE_TYPE.value to "authflow")

        // Update map with params and values if not null.
        attributionData?.let { data ->
            data.flow?.let { adobeMap.put(AdobeContextData.ENTRY_POINT.value, it)}
        }
        // The attribution ID is added only when shouldTrack is true and the ID has non-blank text;
        // an ID of spaces is dropped while the entry point from flow is still kept.
        if (attributionData?.shouldTrack == true && attributionData.id?.isNotBlank() == true){
            adobeMap[AdobeContextData.ATTRIBUTION_ID.value] = attributionData.id
        }

        // The attribution flag is set from the same shouldTrack value that gates the
        // attribution ID.
        AppModule.eventTracker.trackPage(
            mParticleMap = map,
            adobeMap = adobeMap,
            nielsenMap = null,
            shouldTrackAttribution = attributionData?.shouldTrack == true)
    }

    override fun trackPageClick(type: String) {
        AppModule.eventTracker.trackPageClick(type)
    }


    override fun trackSubscriptionError(code: Int, description: String) {
        val error: AnalyticsError = SubscriptionError(code, description)
        AppModule.eventTracker.trackErrorEvent(error)
    }

    override fun trackIdentity(bedrockId: String?) {
        AppModule.eventTracker.trackIdentity(bedrockId)
    }

    override fun trackLogin(bedrockId: String, subscriptionPlan: String?) {
        AppModule.eventTracker.trackLogin(bedrockId, subscriptionPlan)
    }

    override fun trackLogout() {
        AppModule.eventTracker.trackLogout()
    }
}
