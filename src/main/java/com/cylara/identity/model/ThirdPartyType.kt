/*
 * The third-party providers that IDM sign-in and registration accept.
 */
package com.cylara.identity.model

enum class ThirdPartyType { FACEBOOK, APPLE, GOOGLE }
