/*
 * Declares a file-private empty class, annotated KoverIgnore with the reason Compose Preview
 * Params.
 */
package com.cylara.composables.accounts

import com.cylara.utils.KoverIgnore

@KoverIgnore(reason = "Compose Preview Params")
private class SubscriptionDataParameters
