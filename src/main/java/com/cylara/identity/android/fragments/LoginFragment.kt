/*
 * Drives the login screen: it inflates a view binding, wires text watchers, focus listeners and
 * click handlers in onViewCreated, then collects flows from the shared login view model and its
 * coordinators to update the views. Typed email and password are pushed into the coordinator,
 * which feeds the email, password, submit-button and UI state flows collected here. Password login
 * and each third-party button end in a view model call, and a success state reaches
 * onUserLoggedIn, which either navigates on or closes the screen. The binding exists only between
 * onCreateView and onDestroyView, so every helper reaches it through a safe call and does nothing
 * when it is null. The internal members are visible to the collector functions, which receive the
 * fragment itself.
 */
package com.cylara.identity.android.fragments

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.auth.apple.setupAppleWebViewDialog
import com.cylara.identity.android.auth.facebook.getFacebookToken
import com.cylara.identity.android.auth.google.createGoogleBeginSignInRequest
import com.cylara.identity.android.auth.google.setupGoogleContinueButton
import com.cylara.identity.android.auth.password.setupPasswordVisibilityCheck
import com.cylara.identity.android.databinding.FragmentLoginBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.beginLoginToFacebook
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getErrorText
import com.cylara.identity.android.ext.isTouchExplorationEnabled
import com.cylara.identity.android.ext.isValidPassword
import com.cylara.identity.android.ext.isValidUsername
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.ext.shouldIgnoreError
import com.cylara.identity.android.ext.toStringOrEmpty
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.coordinators.ThirdPartyAuthError
import com.cylara.identity.helpers.PasswordValidationResponse
import com.cylara.identity.helpers.passwordOk
import com.cylara.identity.model.ThirdPartyType
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.isComplete
import com.cylara.identity.state.State
import com.cylara.identity.viewmodels.LoginViewModelInterface
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Navigation behaviour is supplied by delegation to DefaultNavScreen bound to R.id.loginFragment,
 * so this class declares no navigation members of its own.
 */
class LoginFragment : Fragment(), NavScreen by DefaultNavScreen(R.id.loginFragment), IdentityScope {

    /**
     * Both Google fields are assigned only in setupGoogleContinueButton and only when the fragment
     * has an activity; reading them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var oneTapClient: SignInClient
    private lateinit var signInRequest: BeginSignInRequest

    /**
     * Set in onCreateView and nulled in onDestroyView, so views are not held after the view is
     * gone; internal so the state collectors can read it.
     */
    internal var fragmentLoginBinding: FragmentLoginBinding? = null

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so its state outlives this
     * fragment's view and is shared with other fragments of the same activity.
     */
    internal val loginViewModel: LoginViewModelInterface by sharedViewModel()

    /**
     * Both configs are resolved lazily from Koin on first access.
     */
    private val authenticationConfig: AuthenticationConfig by inject()
    private val linksConfig: LinksConfig by inject()

    /**
     * Passed with the social and password-visibility click events so they are tagged as part of
     * the login flow.
     */
    private val authenticationFlowType = AuthenticationFlowType.LOGIN

    /**
     * Clears the error view.
     */
    internal fun clearErrorView() {
        // Emptying the text matters as well as hiding it: showErrorView(String) only displays text
        // that differs from the current text, so a cleared banner lets the same message be shown
        // again.
        fragmentLoginBinding?.apply {
            errorTv.apply {
                isVisible = false
                text = ""
            }
            emailInput.setErrorVisible(false)
        }
    }

    /**
     * Clears the password error view.
     */
    internal fun clearPasswordErrorView() {
        // Only hides the password error; the message text stays on the input.
        fragmentLoginBinding?.apply {
            passwordInput.setErrorVisible(false)
        }
    }

    /**
     * Collects the email state and sets up the focus listener.
     */
    private fun collectEmailState(errorDrawable: ColorDrawable) {
        // Seeds the coordinator with a blank email so the state collected next starts from an
        // empty field rather than whatever the shared view model still holds.
        loginViewModel.coordinator.updateEmailLogin("")
        setupEmailFocusListener(errorDrawable)

        fragmentLoginBinding?.let { binding ->
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                loginViewModel.coordinator.emailStateLogin.collect(
                    emailStateCollector(binding, errorDrawable, this@LoginFragment)
                )
            }
        }
    }

    /**
     * Collects the password state and sets up the focus listener.
     */
    private fun collectPasswordState() {
        // Resets both the password and the email it is validated against to blank before the
        // listener and collector attach.
        loginViewModel.coordinator.updatePasswordLogin("", "")
        setupPasswordFocusListener()

        // Unlike the email collector, this one receives only the fragment and no binding.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.passwordStateLogin.collect(
                passwordStateCollector(this@LoginFragment)
            )
        }
    }

    /**
     * Collects the states of the social authentication coordinators.
     */
    private fun collectSocialAuthStates() {
        // collect suspends until its flow completes, so each provider flow gets its own coroutine;
        // in a single coroutine the later collections would never start while the first flow keeps
        // running.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.googleState.collect(
                googleStateCollector(this@LoginFragment)
            )
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.facebookState.collect(
                facebookStateCollector(this@LoginFragment)
            )
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.appleState.collect(
                appleStateCollector(this@LoginFragment)
            )
        }
    }

    /**
     * Collects the submit button state and observes changes.
     */
    private fun collectSubmitButtonState() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.isSubmitButtonEnabled.collect(
                submitButtonEnabledCollector(this@LoginFragment)
            )
        }
    }

    /**
     * Collects the UI state and observes changes.
     */
    private fun collectUiState(errorDrawable: ColorDrawable) {
        // The drawable passed here is the highlighted error background from onViewCreated, not the
        // transparent one used for email state.
        fragmentLoginBinding?.let { binding ->
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                loginViewModel.coordinator.uiState.collect(
                    uiStateCollector(
                        fragment = this@LoginFragment,
                        viewBinding = binding,
                        errorDrawable = errorDrawable
                    )
                )
            }
        }
    }

    private fun login(userName: String, password: String) {
        // Runs on the activity's lifecycle scope, so the login call and the clearing of the stored
        // username and password carry on if this fragment's view is destroyed mid-request; with no
        // activity nothing happens. The two updates run only after login returns.
        activity?.lifecycleScope?.launchWhenCreated {
            loginViewModel.login(userName, password)
            loginViewModel.updateUserName("")
            loginViewModel.updatePassword("")
        }
    }

    /**
     * Handles the authentication state collected from a third-party authentication service.
     */
    internal fun onAuthStateCollected(signInType: ThirdPartyType, state: State) {
        // The when is used as an expression, so it must cover every ThirdPartyType; the matching
        // button is then driven by the state.
        val button = when (signInType) {
            ThirdPartyType.APPLE -> fragmentLoginBinding?.buttonContinueApple
            ThirdPartyType.FACEBOOK -> fragmentLoginBinding?.buttonContinueFacebook
            ThirdPartyType.GOOGLE -> fragmentLoginBinding?.buttonContinueGoogle
        }
        // The spinner shows only for Loading; any other state, including Success and Error, turns
        // it off.
        button?.setLoading(state is State.Loading)
        when (state) {
            is State.Success -> onUserLoggedIn(state.data)
            is State.Error -> {
                // Only a ThirdPartyAuthError.ServerError carrying a serverErrorType produces a
                // visible error; any other error just stops the spinner.
                val error = state.error as? ThirdPartyAuthError.ServerError
                val serverErrorType = error?.serverErrorType
                serverErrorType?.let { showErrorView(it) }
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Handles the success state of user login.
     */
    internal fun onUserLoggedIn(profile: Profile) {
        // Example: with first-party input enabled and an incomplete profile the user is sent on to
        // fill it in; enabled with a complete profile, or disabled whatever the profile, the
        // screen closes with AUTOMATIC origin.
        val isFirstPartyDataInputEnabled = loginViewModel.isFirstPartyDataInputEnabled
        val isProfileComplete = profile.isComplete(loginViewModel.firstPartyDataConfiguration)

        if (isFirstPartyDataInputEnabled && isProfileComplete.not()) {
            safeNavOperation(onUserLoggedInNavOperation)
        } else {
            this.close(origin = CloseOrigin.AUTOMATIC)
        }
    }

    /**
     * Sets a click listener on the Continue with Apple button to load Apple credentials.
     */
    private fun setupAppleButton() {
        fragmentLoginBinding?.buttonContinueApple?.apply {
            // The enabled flag is read once at setup and is not updated while the view exists.
            isEnabled = loginViewModel.isAppleAuthenticationEnabled
            setOnClickListener {
                loginViewModel.sendClickEvent(
                    location = ClickLocation.CONTINUE_WITH_APPLE,
                    authenticationFlowType = authenticationFlowType
                )
                // The click event is sent before the dialog opens; the callback from
                // appleCredentialCallback receives the Apple credential.
                setupAppleWebViewDialog(
                    appleConfig = authenticationConfig.apple,
                    viewLifecycleOwner = this@LoginFragment,
                    loginCallback = appleCredentialCallback()
                )
            }
        }
    }

    /**
     * Configures the behavior of the "Don't have an account?" button.
     */
    private fun setupCreateProfileButton() {
        // The click is tracked first, then navigation goes through safeNavOperation.
        fragmentLoginBinding?.dontHaveAccountLink?.setOnClickListener {
            loginViewModel.sendClickEvent(
                location = ClickLocation.LOGIN_CREATE_ACCOUNT
            )
            safeNavOperation(createProfileNavOperation)
        }
    }

    /**
     * Sets up focus listener for the email input field.
     */
    private fun setupEmailFocusListener(errorDrawable: ColorDrawable) {
        // Receives the transparent drawable from onViewCreated together with the binding and this
        // fragment.
        fragmentLoginBinding?.let {
            it.emailInput.setOnFocusChangeListener(
                emailFocusListener(
                    viewBinding = it,
                    fragment = this,
                    errorDrawable = errorDrawable
                )
            )
        }
    }

    /**
     * Sets a click listener on the Continue with Facebook button to load Facebook credentials.
     */
    private fun setupFacebookContinueButton() {
        fragmentLoginBinding?.buttonContinueFacebook?.apply {
            isEnabled = loginViewModel.isFacebookAuthenticationEnabled
            setOnClickListener {
                loginViewModel.sendClickEvent(
                    location = ClickLocation.CONTINUE_WITH_FACEBOOK,
                    authenticationFlowType = authenticationFlowType
                )
                // Both steps need a non-null activity: beginLoginToFacebook starts the login, and
                // finishFacebookLoginToForgeRock launches a coroutine that waits for the token and
                // hands it to the credential callback.
                activity?.let { activity ->
                    activity.beginLoginToFacebook()
                    activity.finishFacebookLoginToForgeRock(facebookCredentialCallback())
                }
            }
        }
    }

    /**
     * Configures the "Forgot Password" link to navigate to the Forgot Password screen.
     */
    private fun setupForgotPassword() {
        fragmentLoginBinding?.forgotPasswordTv?.setOnClickListener {
            loginViewModel.sendClickEvent(
                location = ClickLocation.LOGIN_FORGOT_PASSWORD
            )
            // With password reset enabled the in-app flow opens; otherwise the reset link from
            // LinksConfig is opened with an ACTION_VIEW intent.
            if (loginViewModel.isPasswordResetEnabled) {
                safeNavOperation(forgotPasswordNavOperation)
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(linksConfig.resetPassword)
                    )
                )
            }
        }
    }

    /**
     * Sets a click listener on the Continue with Google button to launch the authentication flow.
     */
    private fun setupGoogleContinueButton() {
        // The Sign-In client and request are rebuilt on every view creation; nothing is set up
        // when there is no activity.
        activity?.let {
            val configuration = authenticationConfig.google
            oneTapClient = Identity.getSignInClient(it)
            signInRequest = createGoogleBeginSignInRequest(configuration)
            fragmentLoginBinding?.buttonContinueGoogle?.apply {
                isEnabled = loginViewModel.isGoogleAuthenticationEnabled
                // onContinueClick only sends the click event; onAuthCompleted forwards the ID
                // token to the view model and ignores the second value.
                setupGoogleContinueButton(
                    fragment = this@LoginFragment,
                    activity = it,
                    oneTapClient = oneTapClient,
                    googleConfig = configuration,
                    signInRequest = signInRequest,
                    continueButton = this,
                    onContinueClick = {
                        loginViewModel.sendClickEvent(
                            location = ClickLocation.CONTINUE_WITH_GOOGLE,
                            authenticationFlowType = authenticationFlowType
                        )
                    },
                    onAuthCompleted = { idToken, _ ->
                        loginViewModel.continueWithGoogle(idToken)
                    }
                )
            }
        }
    }

    /**
     * Configures the log-in button and initiates user authentication.
     */
    private fun setupLogInButton() {
        fragmentLoginBinding?.let { viewBinding ->
            viewBinding.buttonLogin.setOnClickListener {
                loginViewModel.sendClickEvent(location = ClickLocation.LOGIN_BUTTON)
                // The spinner is set before validation, and the login call is made only when the
                // email passes isValidUsername and the password passes isValidPassword.
                viewBinding.buttonLogin.setLoading(true)
                val email = viewBinding.emailInput.text.toString()
                val password = viewBinding.passwordInput.text.toString()
                if (email.isValidUsername() && password.isValidPassword()) {
                    login(email, password)
                }
            }
        }
    }

    /**
     * Sets up focus listener for the password input field.
     */
    private fun setupPasswordFocusListener() {
        fragmentLoginBinding?.passwordInput?.apply {
            setOnFocusChangeListener { hasFocus ->
                val isValid = (loginViewModel.coordinator.passwordStateLogin.value as? PasswordValidationResponse)?.passwordOk
                if (isValid != true) {
                    if (hasFocus || text.isNullOrBlank()) {
                        clearPasswordErrorView()
                    } else {
                        showPasswordErrorView(ServerErrorType.PasswordInvalid)
                    }
                } else {
                    clearPasswordErrorView()
                }
            }
        }
    }

    /**
     * Configures the password input field and triggers state updates.
     */
    private fun setupPasswordWatch() {
        fragmentLoginBinding?.apply {
            // Each change sends the current email along with the password, so the coordinator
            // validates the two together.
            passwordInput.doAfterTextChanged {
                loginViewModel.coordinator.updatePasswordLogin(
                    newValue = it.toStringOrEmpty(),
                    email = emailInput.text.toString()
                )
            }
        }
    }

    /**
     * Configures the username input field and triggers state updates.
     */
    private fun setupUsernameWatch() {
        // onViewCreated runs this before collectEmailState, which resets the email to blank again
        // before its collector starts.
        loginViewModel.coordinator.updateEmailLogin("")
        fragmentLoginBinding?.apply {
            emailInput.doAfterTextChanged {
                loginViewModel.coordinator.updateEmailLogin(it.toStringOrEmpty())
            }
        }
    }

    /**
     * Configures the VPPA checkbox, Terms of Use link, and Privacy Policy link.
     */
    private fun setupVPPACheckbox() {
        // The view model is passed both as the terms holder and as the click tracker, so it fills
        // both roles.
        fragmentLoginBinding?.vppaView?.setup(
            identityTermsOfser = loginViewModel,
            clickTracker = loginViewModel,
            termsOfUseLocation = ClickLocation.LOGIN_SCREEN_VPPA_CHECKBOX,
            privacyPolicyLocation = ClickLocation.LOGIN_SCREEN_VPPA_LINK,
            authenticationFlowType = authenticationFlowType,
            linksConfig = linksConfig
        )
    }

    /**
     * Configures accessibility for views in the login fragment.
     */
    private fun setupViewsAccessibility() {
        fragmentLoginBinding?.apply {
            closeButton.setAccessibilityRole(ViewRole.Button)

            createAccountBriefTv.setAccessibilityRole(ViewRole.Heading)

            buttonContinueGoogle.setAccessibilityRole(ViewRole.Button)

            buttonContinueFacebook.setAccessibilityRole(ViewRole.Button)

            buttonContinueApple.setAccessibilityRole(ViewRole.Button)

            showPasswordTv.setAccessibilityRole(ViewRole.Button)

            forgotPasswordTv.setAccessibilityRole(ViewRole.Link)

            errorTv.setAccessibilityRole(ViewRole.ErrorBanner)

            // Only with touch exploration on is the password hint removed.
            if (context?.isTouchExplorationEnabled() == true) {
                passwordInput.hint = ""
            }
        }
    }

    /**
     * Displays an email error message in the input field.
     */
    private fun showEmailErrorView(errorString: String) {
        fragmentLoginBinding?.emailInput?.apply {
            setErrorMessage(errorString)
            setErrorVisible(true)
        }
    }

    /**
     * Displays an error message based on the server error type.
     */
    private fun showErrorView(serverErrorType: ServerErrorType) {
        // An InvalidEmail error goes onto the email input; any other goes to the banner. If the
        // banner already shows the same text, the method returns before logging, so a repeated
        // error is neither announced nor logged twice.
        val errorText = serverErrorType.getErrorText(resources)
        val isEmail = (serverErrorType is ServerErrorType.InvalidEmail)

        if (isEmail) {
            showEmailErrorView(errorText)
        } else if (showErrorView(errorText).not()) {
            return
        }
        // BRITE_VERIFY is chosen only for an InvalidEmail carrying a non-null zeroBounceStatus;
        // every other error is attributed to IDM.
        val errorSystem = if (serverErrorType is ServerErrorType.InvalidEmail && serverErrorType.zeroBounceStatus != null) {
            ErrorSystem.BRITE_VERIFY
        } else {
            ErrorSystem.IDM
        }

        // Logged as SIGN_IN on this login screen, like showPasswordErrorView.
        loginViewModel.logError(errorText, ErrorType.SIGN_IN, errorSystem)
    }

    /**
     * Displays the error view with a given error text.
     */
    private fun showErrorView(errorString: String): Boolean {
        // Returns true after showing and announcing new text. The inner return false leaves the
        // whole function when the text is unchanged, and a null binding gives false. Example:
        // showing "Invalid password" twice returns true, then false.
        return fragmentLoginBinding?.errorTv?.run {
            if (text != errorString) {
                isVisible = true
                text = errorString
                announceForAccessibility(errorString)
                true
            } else {
                return false
            }
        } ?: false
    }

    /**
     * This method displays a password error view by setting the error message and making it visible,
     * or clears it if the error type is null.
     */
    internal fun showPasswordErrorView(errorType: ServerErrorType?) {
        // A null type only hides the error; otherwise shouldIgnoreError can end the method before
        // anything is logged or shown.
        fragmentLoginBinding?.let { viewBinding ->
            when (errorType) {
                null -> {
                    viewBinding.passwordInput.setErrorVisible(false)
                }
                else -> {
                    val errorString = errorType.getErrorText(resources)
                    if (viewBinding.passwordInput.shouldIgnoreError(errorString)) return

                    // Same source rule as the banner path; the zeroBounceStatus, when present, is
                    // also sent as the error code.
                    val errorSystem = if ((errorType as? ServerErrorType.InvalidEmail)?.zeroBounceStatus != null) {
                        ErrorSystem.BRITE_VERIFY
                    } else {
                        ErrorSystem.IDM
                    }

                    loginViewModel.logError(
                        errorText = errorString,
                        errorType = ErrorType.SIGN_IN,
                        errorSystem = errorSystem,
                        errorCode = (errorType as? ServerErrorType.InvalidEmail)?.zeroBounceStatus
                    )

                    viewBinding.passwordInput.setErrorMessage(errorString)
                    viewBinding.passwordInput.setErrorVisible(true)
                    showPasswordInputError()
                }
            }
        }
    }

    /**
     * Sets the error visibility for the password input field.
     */
    internal fun showPasswordInputError() {
        fragmentLoginBinding?.passwordInput?.setErrorVisible(true)
    }

    /**
     * Sets the error visibility for the username input field.
     */
    internal fun showUsernameInputError() {
        fragmentLoginBinding?.emailInput?.setErrorVisible(true)
    }

    /**
     * Waits until the activity is started, then hands the token from the view model's callback
     * manager to the callback. Any exception from either step is logged under the "Facebook Error"
     * tag and not rethrown, so nothing is shown on screen.
     */
    fun FragmentActivity.finishFacebookLoginToForgeRock(onCredential: (LoginResult) -> Unit) {
        lifecycleScope.launchWhenStarted {
            try {
                onCredential(getFacebookToken(loginViewModel.callbackManager))
            } catch (e: Exception) {
                Log.e("Facebook Error", e.toString())
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        fragmentLoginBinding = FragmentLoginBinding.inflate(inflater, container, false)

        return fragmentLoginBinding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so later safe calls on the binding do nothing.
        fragmentLoginBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page is set before any setup; sendPageLoaded at the end reports the load once
        // everything is wired.
        loginViewModel.setPage(PageName.LOGIN)

        setupUsernameWatch()
        setupPasswordWatch()
        setupLogInButton()
        setupGoogleContinueButton()
        setupFacebookContinueButton()
        setupAppleButton()
        setupVPPACheckbox()
        setupForgotPassword()
        setupCreateProfileButton()
        setupViewsAccessibility()
        fragmentLoginBinding?.apply {
            // The toggle reports SHOW_PASSWORD or HIDE_PASSWORD depending on the new visibility.
            setupPasswordVisibilityCheck(showPasswordIcon, showPasswordTv, passwordInput) { isVisible ->
                val location = if (isVisible) ClickLocation.SHOW_PASSWORD else ClickLocation.HIDE_PASSWORD
                loginViewModel.sendClickEvent(location = location, authenticationFlowType = authenticationFlowType)
            }
            emailInput.setErrorEnabled(true)
            passwordInput.setErrorEnabled(true)
            with(closeButton) {
                // The close button takes accessibility focus first, and closing here reports
                // CLOSE_BUTTON origin.
                requestAccessibilityFocus()
                setOnClickListener { close(origin = CloseOrigin.CLOSE_BUTTON) }
            }
        }
        // The theme's error background feeds the UI-state collector, while email state and the
        // email focus listener get a transparent drawable.
        val highlightedColor =
            ResourcesCompat.getColor(resources, R.color.identityErrorAlertBackground, requireContext().theme)
        val errorDrawable = ColorDrawable(Color.TRANSPARENT)
        val highlightedDrawable = ColorDrawable(highlightedColor)
        // Collectors start only after all listeners are in place, and sendPageLoaded comes last.
        collectEmailState(errorDrawable)
        collectPasswordState()
        collectSubmitButtonState()
        collectUiState(highlightedDrawable)
        collectSocialAuthStates()
        loginViewModel.sendPageLoaded()
    }

    companion object
}
