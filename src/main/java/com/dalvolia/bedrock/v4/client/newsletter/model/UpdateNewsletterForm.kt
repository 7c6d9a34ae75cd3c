/*
 * Collects subscription choices and converts them into an UpdateNewsletterRequest by adding the
 * brand.
 */
package com.dalvolia.bedrock.v4.client.newsletter.model

data class UpdateNewsletterForm internal constructor(
  private val locationSource: String,
  private val source: String,
  val subscriptions: Map<String, Boolean>,
) {
  /**
   * Outside this module only this constructor is reachable, so both source fields always get fixed
   * defaults.
   */
  constructor(
    subscriptions: Map<String, Boolean>,
  ) : this(
    locationSource = "default",
    source = "default-mobile",
    subscriptions,
  )

  fun toRequest(brand: String): UpdateNewsletterRequest = UpdateNewsletterRequest(
    brand = brand,
    locationSource = locationSource,
    source = source,
    subscriptions = subscriptions,
  )
}
