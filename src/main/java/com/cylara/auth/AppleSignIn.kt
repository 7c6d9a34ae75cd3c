/*
 * Runs Apple sign-in inside an embedded WebView and turns the redirect it ends on into an
 * AppleSignInResult for a SubscriptionViewModel. The outer composable builds one config and
 * manager, and the inner one loads the manager's authorization URL. WebViewContainer watches each
 * navigation for the redirect URI and passes it back as a cancel or a redirect. The redirect
 * handler reads error, state and id_token from the query and decodes the token's email and name
 * claims.
 */
package com.cylara.auth

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.instrumentation.NBCLog
import com.cylara.ui.theme.Blue40

/**
 * Wires the result to the view model: success goes to socialSignin with the decoded claims and
 * token, an error string goes to onError, and cancellation goes to onCancel.
 */
@Composable
fun AppleSignInWebView(
    viewModel: SubscriptionViewModel,
    modifier: Modifier = Modifier
) {
    // Kept in remember so recomposition reuses one config, and the manager built from it is not
    // rebuilt either.
    val appleSignInConfig = remember { AppleSignInConfig(
        "APPLE_SERVICE_ID",
        "https://id.publisher.example/websdk/v2/authenticate/",
        listOf("name", "email"),
        true
    ) }

    val appleSignInManager = remember { AppleSignInManager(appleSignInConfig) }

    AppleSignInWebView(
        appleSignInManager = appleSignInManager,
        onResult = { result ->
            NBCLog.d("AUTH", "AppleSignInWebView::onResult: $result")

            when(result) {
                is AppleSignInResult.Success -> {
                    viewModel.socialSignin(
                        email = result.email,
                        firstName = result.firstname,
                        lastName = result.lastname,
                        socialType = SubscriptionViewModel.Event.SocialType.APPLE,
                        idToken = result.idToken
                    )
                }
                is AppleSignInResult.Error -> viewModel.onError(result.error)
                // Cancelled is matched by equality because it is used without a constructor,
                // unlike the two result types above it.
                AppleSignInResult.Cancelled -> viewModel.onCancel()
            }
        },
        modifier = modifier.fillMaxSize()
    )
}

@Composable
fun AppleSignInWebView(
    appleSignInManager: AppleSignInManager,
    onResult: (AppleSignInResult) -> Unit,
    modifier: Modifier = Modifier
) {
    // Built once and remembered, so recomposition never asks the manager for a fresh URL; the
    // codeVerifier read on success comes from this same manager instance.
    val url: String = remember {
        appleSignInManager.buildAuthorizationUrl()
    }

    // Starts true so the spinner covers the blank WebView before the first page begins loading.
    var isLoading: Boolean by remember { mutableStateOf(true) } // show spinner

    Surface(modifier = modifier) {
        WebViewContainer(
            startUrl = url,
            redirectUri = appleSignInManager.config.redirectUri,
            onPageLoading = { loading -> isLoading = loading },
            onRedirect = { redirectUri ->
                // The query carries the id_token, so it is left out of the log
                NBCLog.d("AUTH", "Redirect URL: ${redirectUri.buildUpon().clearQuery().build()}")
                val error = redirectUri.getQueryParameter("error")
                val state = redirectUri.getQueryParameter("state")
                val idToken =  redirectUri.getQueryParameter("id_token")
                if (error != null) {
                    // Any error parameter takes priority, even if an id_token is also present; for
                    // example "?error=invalid_request" yields Error("invalid_request").
                    onResult(AppleSignInResult.Error(error))
                } else if (idToken.isNullOrBlank() || state.isNullOrBlank()) {
                    onResult(AppleSignInResult.Error("Missing id_token/state in redirect"))
                } else {
                    // Everything that can throw is wrapped here: a JWTDecoder failure or the
                    // email!! below on a token with no email claim both become Error("Unknown
                    // error").
                    val result = runCatching {
                        val decoded = JWTDecoder(idToken)
                        val email = decoded.getAsString("email")
                        // Missing name claims fall back to empty strings, so only the email claim
                        // is required.
                        val firstName = decoded.getAsString("first_name") ?: ""
                        val lastName = decoded.getAsString("last_name") ?: ""

                        AppleSignInResult.Success(
                            email = email!!,
                            firstname = firstName,
                            lastname = lastName,
                            state = state,
                            idToken = idToken,
                            codeVerifier = appleSignInManager.codeVerifier
                        )
                    }
                    if (result.isSuccess) {
                        onResult(result.getOrThrow())
                    } else {
                        onResult(AppleSignInResult.Error("Unknown error"))
                    }
                }
            },
            onCancelled = {
                onResult(AppleSignInResult.Cancelled)
            },
            modifier = Modifier.fillMaxSize()
        )

        // Spinner overlay
        if (isLoading) {
            // Placed after the WebView inside the Surface, so it draws over the page until loading
            // is reported finished.
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = Blue40)
            }
        }
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun WebViewContainer(
    startUrl: String,
    redirectUri: String,
    onPageLoading: (Boolean) -> Unit,
    onRedirect: (Uri) -> Unit,
    onCancelled: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keeps the update block from loading the start URL again on every recomposition once a load
    // has begun.
    var didStartLoad: Boolean by remember { mutableStateOf(false) }

    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // Lets the sign-in page run scripts, use DOM storage and ask to open windows.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.setSupportMultipleWindows(true)

                val cookieManager = CookieManager.getInstance()
                // Applies to the app-wide CookieManager, so every WebView in the process shares
                // this setting.
                cookieManager.setAcceptCookie(true)

                webViewClient = object : WebViewClient() {
                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?
                    ) {
                        NBCLog.i("AUTH", "WebView onPageStarted: $url")
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        NBCLog.d("AUTH", "WebView onPageFinished: $url")
                        // Only the finish event clears the spinner; onPageStarted never sets it
                        // again, so later navigations load without it.
                        onPageLoading(false)
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        // The query may carry the id_token, so it is left out of the log
                        NBCLog.d("AUTH", "WebView shouldOverrideUrlLoading: ${request.url.buildUpon().clearQuery().build()}")
                        val url: Uri = request.url
                        // Prefix match, so the configured redirect URI with any path suffix or
                        // query still counts as the redirect.
                        if (url.toString().startsWith(redirectUri)) {
                            val error = url.getQueryParameter("error")
                            // A cancellation is any error containing "cancel"; for example
                            // "?error=user_cancelled_authorize" calls onCancelled, while
                            // "?error=invalid_request" goes to onRedirect and is reported as an
                            // error.
                            if (error != null &&
                                (error.contains("cancel") || error == "user_cancelled_authorize")
                            ) {
                                onCancelled()
                            } else {
                                onRedirect(url)
                            }
                            // Returning true stops the WebView from loading the redirect URI
                            // itself, so only the callbacks handle it.
                            return true // block default navigation
                        }

                        // Any other URL loads normally inside the WebView.
                        return false
                    }

                    override fun onReceivedError(
                        view: WebView,
                        request: WebResourceRequest,
                        error: WebResourceError
                    ) {
                        // Hides the spinner when a load fails, so the WebView's own error content
                        // is not left behind the overlay.
                        onPageLoading(false)
                    }

                    override fun onFormResubmission(
                        view: WebView?,
                        dontResend: Message?,
                        resend: Message?
                    ) {
                        NBCLog.d("AUTH", "WebView onFormResubmission: dontResend: $dontResend, resend: $resend")
                        super.onFormResubmission(view, dontResend, resend)
                    }
                }

                // The spinner is set before loadUrl, and didStartLoad is set after it so the
                // update block does not load the same URL again.
                onPageLoading(true)
                loadUrl(startUrl)
                didStartLoad = true
            }
        },
        modifier = modifier,
        update = { webView ->
            if (!didStartLoad) {
                // Loads the start URL only if the factory has not already done so.
                onPageLoading(true)
                webView.loadUrl(startUrl)
                didStartLoad = true
            }
        }
    )
}
