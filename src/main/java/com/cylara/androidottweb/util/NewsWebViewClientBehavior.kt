package com.cylara.androidottweb.util

import android.webkit.SslErrorHandler

/* Method intended to only be called from onReceivedSslError;
it defers SSL error handling to the super implementation passed as callSuper */
fun handleSslErrorOrSuper(
  handler: SslErrorHandler,
  callSuper: () -> Unit
) {
  // The handler is never used here, so the outcome depends on the super implementation alone.
  callSuper()
}
