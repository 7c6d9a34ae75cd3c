/*
 * A Context extension that runs SharedPreferencesInitializer.create with this context and flag.
 */
package com.dalvolia.bedrock.v4.config

import android.content.Context

fun Context.initializeBedrock(enabled: Boolean = true) {
    SharedPreferencesInitializer().create(this, enabled)
}
