/*
 * Uri extensions: appendParameter returns a new Uri with one more query pair, getBaseUri empties
 * the query and fragment, and isDeepLink checks for the configured scheme prefix.
 */
package com.cylara.utils

import android.net.Uri
import com.cylara.R
import com.cylara.injection.AppModule

fun Uri.appendParameter(key: String, value: String): Uri {
    return this.buildUpon().appendQueryParameter(key, value).build()
}

fun Uri.getBaseUri(): Uri {
    return this.buildUpon().query("").fragment("").build()
}

fun Uri.isDeepLink(): Boolean {
    return this.toString().startsWith(AppModule.context.getString(R.string.deep_link_scheme))
}
