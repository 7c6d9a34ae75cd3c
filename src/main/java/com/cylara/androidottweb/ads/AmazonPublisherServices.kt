/*
 * Requests header bids for an ad break from Amazon Publisher Services and publishes the outcome on
 * RxEventBus. fetchHeaderBidding reads the app ID, ad break ID and timeout from
 * FeedRepository.config. It serializes a fixed VideoContent to JSON with Jackson as the break
 * pattern, then sends the request. The SDK callback posts either an APSSuccessEvent or an
 * APSFailureEvent.
 */
package com.cylara.androidottweb.ads

import com.amazon.device.ads.aftv.AdBreakPattern
import com.amazon.device.ads.aftv.AmazonFireTVAdCallback
import com.amazon.device.ads.aftv.AmazonFireTVAdRequest
import com.amazon.device.ads.aftv.AmazonFireTVAdResponse
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.cylara.androidottweb.NewsApplication
import com.cylara.androidottweb.data.FeedRepository
import com.cylara.androidottweb.events.APSFailureEvent
import com.cylara.androidottweb.events.APSSuccessEvent
import com.cylara.androidottweb.events.RxEventBus
import com.cylara.androidottweb.utils.NBCLog

/**
 * Requests header bids from Amazon Publisher Services and posts the
 * result on the event bus.
 */
object AmazonPublisherServices {

    private val isTestBuild = false
    internal val TAG = "OTT" + "WEB" + "APS"

    fun fetchHeaderBidding(isLive: Boolean) {
        val context = NewsApplication.context
        // The content is constant: the rating and genre never change, and the second argument
        // fills the us_privacy field.
        val content = VideoContent(VideoContent.Content("TV-14", arrayOf("News"))
                ,"1NNN")
        // Live playback uses the live ad break ID; any other call uses the VOD one.
        val adBreakId: String = if (isLive) FeedRepository.config.adBreakIdLive else FeedRepository.config.adBreakIdVOD
        val adBreakPattern = AdBreakPattern.builder().withId(adBreakId)
                .withJsonString(ObjectMapper().writeValueAsString(content))
                .build()

        // The timeout from config is widened to Long for the builder, and the test flag follows
        // isTestBuild, which is false.
        AmazonFireTVAdRequest.builder()
                .withAppID(FeedRepository.config.apsAppId)
                .withContext(context)
                .withAdBreakPattern(adBreakPattern)
                .withTimeOut(FeedRepository.config.apsTimeout.toLong())
                .withCallback(object : AmazonFireTVAdCallback {
                    override fun onSuccess(amazonFireTVAdResponse: AmazonFireTVAdResponse) {
                        NBCLog.v(TAG, "APS Successful response ")
                        // Each targeting key and value is logged before the whole response goes on
                        // the bus.
                        for (pair in amazonFireTVAdResponse.adServerTargetingParams) {
                            NBCLog.v(TAG, pair.key + " " + pair.value)
                        }
                        RxEventBus.sendEvent(APSSuccessEvent(amazonFireTVAdResponse))
                    }

                    override fun onFailure(amazonFireTVAdResponse: AmazonFireTVAdResponse) {
                        NBCLog.v(TAG, "APS Failed to get bids from Amazon. Reason is " + amazonFireTVAdResponse.reasonString)
                        RxEventBus.sendEvent(APSFailureEvent(amazonFireTVAdResponse))
                    }
                })
                .withTestFlag(isTestBuild)
                .build()
                .executeRequest()
    }

    data class VideoContent(@get:JsonProperty("content") val content: Content,
                            @get:JsonProperty("us_privacy") val usPrivacy: String) {
        class Content(@get:JsonProperty("rating") val rating: String,
                      @get:JsonProperty("genre") val genre: Array<String>)
    }
}
