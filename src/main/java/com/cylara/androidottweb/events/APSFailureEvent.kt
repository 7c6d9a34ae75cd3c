/*
 * Bus event carrying a failed ad response, which MainActivity passes to page JavaScript.
 */
package com.cylara.androidottweb.events

import com.amazon.device.ads.aftv.AmazonFireTVAdResponse

class APSFailureEvent(val response: AmazonFireTVAdResponse) : BaseEvent
