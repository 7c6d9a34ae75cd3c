/*
 * Holds the customer identifier for a user.
 */
package com.cylara.identity.mparticle

data class UserIdentity(
    val customerId: String
)
