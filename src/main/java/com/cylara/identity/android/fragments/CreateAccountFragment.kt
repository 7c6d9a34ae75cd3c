/*
 * Runs the registration screen. It inflates one of two layouts depending on whether first-party
 * data input is enabled, feeds the email and password fields into the shared view model's
 * coordinator, and draws the validation, UI and third-party sign-in state flows it collects back
 * into the views. onViewCreated sets everything up in a fixed order: the field watchers and the
 * empty email and password pushes run before the collectors start, and all of this relies on the
 * binding that onCreateView assigns. Google, Facebook and Apple results all end in
 * onAuthStateCollected, which shows an error, opens the confirmation screen, or finishes login.
 * The binding is nulled in onDestroyView, so every view access goes through a null-safe call.
 */
package com.cylara.identity.android.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.adapter.PasswordRequirementsAdapter
import com.cylara.identity.android.adapter.ValueProp
import com.cylara.identity.android.adapter.ValuePropAdapter
import com.cylara.identity.android.auth.apple.setupAppleWebViewDialog
import com.cylara.identity.android.auth.facebook.FacebookAuthData
import com.cylara.identity.android.auth.facebook.getFacebookAuthData
import com.cylara.identity.android.auth.facebook.getFacebookToken
import com.cylara.identity.android.auth.google.createGoogleBeginSignInRequest
import com.cylara.identity.android.auth.google.setupGoogleContinueButton
import com.cylara.identity.android.auth.password.setupPasswordVisibilityCheck
import com.cylara.identity.android.databinding.FragmentCreateAccountBinding
import com.cylara.identity.android.ext.ViewRole
import com.cylara.identity.android.ext.beginLoginToFacebook
import com.cylara.identity.android.ext.close
import com.cylara.identity.android.ext.getErrorText
import com.cylara.identity.android.ext.isTouchExplorationEnabled
import com.cylara.identity.android.ext.addPrivacyAndTermsLinks
import com.cylara.identity.android.ext.requestAccessibilityFocus
import com.cylara.identity.android.ext.safeNavOperation
import com.cylara.identity.android.ext.setAccessibilityRole
import com.cylara.identity.android.ext.setPresent
import com.cylara.identity.android.ext.shouldIgnoreError
import com.cylara.identity.android.ext.toStringOrEmpty
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.coordinators.EmailValidationState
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
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.component.inject

/**
 * Navigation identity comes from DefaultNavScreen with this fragment's destination id. Because the
 * inject() delegates below are the Koin component extension, IdentityScope has to be a Koin
 * component.
 */
public class CreateAccountFragment : Fragment(), NavScreen by DefaultNavScreen(R.id.createAccountFragment), IdentityScope {

    /**
     * Non-null only from onCreateView until onDestroyView. Any code that runs outside that window
     * finds null and does nothing.
     */
    internal var fragmentCreateAccountBinding: FragmentCreateAccountBinding? = null

    /**
     * sharedViewModel scopes the view model to the host activity, so the coordinators and their
     * flows are shared with the other fragments of the same activity.
     */
    internal val loginViewModel: LoginViewModelInterface by sharedViewModel()

    private val authenticationConfig: AuthenticationConfig by inject()

    private val linksConfig: LinksConfig by inject()

    /**
     * Assigned only in setupGoogleContinueButton, and only when an activity is attached. Reading
     * it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var oneTapClient: SignInClient

    private lateinit var signInRequest: BeginSignInRequest

    /**
     * Created once per fragment instance, so it outlives each view. That is why onDestroyView
     * detaches it from its RecyclerView.
     */
    private val valuePropAdapter: ValuePropAdapter = ValuePropAdapter()

    private val passwordRequirementsAdapter: PasswordRequirementsAdapter = PasswordRequirementsAdapter()

    /**
     * Every click event from this screen passes this flow type, except the what's-included link,
     * which sends none.
     */
    private val authenticationFlowType = AuthenticationFlowType.REGISTER

    /**
     * Hides and empties the general banner and hides the email field error together. It undoes
     * showErrorView(String).
     */
    internal fun clearErrorView() {
        fragmentCreateAccountBinding?.apply {
            errorTv.isVisible = false
            errorTv.text = ""
            emailInput.setErrorVisible(false)
        }
    }

    internal fun clearPasswordErrorView() {
        fragmentCreateAccountBinding?.passwordInput?.setErrorVisible(false)
    }

    /**
     * Email is reset to empty first, so emailState starts from a known value. The focus listener
     * gets both drawables, but the collector gets only the clear one.
     */
    private fun collectEmailState(clearDrawable: ColorDrawable, errorDrawable: ColorDrawable) {
        loginViewModel.coordinator.updateEmail("")
        fragmentCreateAccountBinding?.run {
            emailInput.setOnFocusChangeListener(EmailFocusChangeListener(this, this@CreateAccountFragment, clearDrawable, errorDrawable))

            // Launched on the view lifecycle scope, so the collection is cancelled when the view
            // is destroyed, together with the binding it captured.
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                loginViewModel.coordinator.emailState.collect(EmailStateCollector(this@CreateAccountFragment, this@run, clearDrawable))
            }
        }
    }

    /**
     * passwordState gets two collectors: one that receives only the fragment and one that also
     * receives the binding. Password and email are first reset to empty strings.
     */
    private fun collectPasswordState() {
        loginViewModel.coordinator.updatePassword("", "")

        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.coordinator.passwordState.collect(PasswordStateCollector(this@CreateAccountFragment))
        }

        fragmentCreateAccountBinding?.run {
            // Example: the field loses focus holding "abc" that fails the rules, so the
            // PasswordInvalid error shows. When the field regains focus with the same text, null
            // is passed and the error hides. Blank text always clears the error. The panel
            // visibility is computed from the same state snapshot.
            passwordInput.setOnFocusChangeListener { focused ->
                passwordRequirementsAdapter.passwordFieldFocused = focused
                val passwordState = loginViewModel.coordinator.passwordState.value
                if (!passwordState.passwordOk && passwordInput.text.isNullOrBlank().not()) {
                    showPasswordErrorView(if (focused) null else ServerErrorType.PasswordInvalid)
                } else {
                    clearPasswordErrorView()
                }
                passwordReqsLayout.setPresent(
                    shouldPresentPasswordRequirements(
                        focused,
                        passwordInput.text,
                        passwordState
                    )
                )
            }

            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                loginViewModel.coordinator.passwordState.collect(PasswordStateUiCollector(this@CreateAccountFragment, this@run))
            }
        }
    }

    /**
     * Each provider's flow is collected in its own coroutine, so a flow that never emits does not
     * hold up the other two.
     */
    private fun collectSocialAuthStates() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.googleState.collect(GoogleStateCollector(this@CreateAccountFragment))
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.facebookState.collect(FacebookStateCollector(this@CreateAccountFragment))
        }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.thirdPartyAuthCoordinator.appleState.collect(AppleStateCollector(this@CreateAccountFragment))
        }
    }

    private fun collectUiState(errorDrawable: ColorDrawable) {
        fragmentCreateAccountBinding?.run {
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                loginViewModel.coordinator.uiState.collect(UiStateCollector(this@CreateAccountFragment, this@run, errorDrawable))
            }
        }
    }

    private fun collectVPPAState() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            loginViewModel.isVPPAValidForSubmit.collect(VppaValidCollector(this@CreateAccountFragment))
        }
    }

    /**
     * Runs on the activity's scope rather than the view's, so the token exchange can finish after
     * this view is gone. If the token or profile-data fetch throws, the failure is only logged and
     * onCredential is never called.
     */
    private fun finishFacebookLoginToForgeRock(onCredential: suspend (LoginResult, FacebookAuthData) -> Unit) {
        activity?.lifecycleScope?.launchWhenStarted {
            try {
                val loginResult = getFacebookToken(loginViewModel.getCallbackManager())
                val facebookAuthData = getFacebookAuthData(loginResult.accessToken)
                onCredential(loginResult, facebookAuthData)
            } catch (e: Exception) {
                Log.e("Facebook Error", e.toString())
            }
        }
    }

    internal fun navigateToStatus() {
        safeNavOperation(NavigateToStatus)
    }

    private fun navigateToConfirmationScreen(token: String, email: String, thirdPartyType: ThirdPartyType) {
        safeNavOperation(NavigateToConfirmationScreen(token, email, thirdPartyType))
    }

    /**
     * Picks the button for the provider, so only that button shows a spinner. The spinner is
     * cleared for any non-Loading state. A ServerError with a null type shows nothing.
     * ProfileNotFound carries its token and email to the confirmation screen. Any other error type
     * is ignored.
     */
    internal fun onAuthStateCollected(thirdPartySocialType: ThirdPartyType, uiState: State) {
        val thirdPartyButton = when (thirdPartySocialType) {
            ThirdPartyType.GOOGLE -> fragmentCreateAccountBinding?.buttonContinueGoogle
            ThirdPartyType.FACEBOOK -> fragmentCreateAccountBinding?.buttonContinueFacebook
            ThirdPartyType.APPLE -> fragmentCreateAccountBinding?.buttonContinueApple
        }
        thirdPartyButton?.setLoading(uiState is State.Loading)
        when (uiState) {
            is State.Error -> {
                val errorData = uiState.error
                if (errorData is ThirdPartyAuthError.ServerError) {
                    val errorType = errorData.serverErrorType
                    if (errorType != null) {
                        showErrorView(errorType)
                    }
                } else if (errorData is ThirdPartyAuthError.ProfileNotFound) {
                    val token = errorData.token
                    val email = errorData.email
                    navigateToConfirmationScreen(token, email, thirdPartySocialType)
                }
            }
            is State.Success -> onUserLoggedIn(uiState.data as Profile)
            is State.Loading -> {
            }
        }
    }

    /**
     * Example: data input enabled and the profile incomplete leads to profile completion. Data
     * input disabled, or the profile complete, closes the flow with origin AUTOMATIC.
     */
    private fun onUserLoggedIn(profile: Profile) {
        val firstPartyDataInputEnabled = loginViewModel.isFirstPartyDataInputEnabled()
        val profileComplete = profile.isComplete(loginViewModel.getFirstPartyDataConfiguration())
        if (firstPartyDataInputEnabled && profileComplete.not()) {
            safeNavOperation(NavigateToProfileCompletion)
        } else {
            close(CloseOrigin.AUTOMATIC)
        }
    }

    /**
     * Runs on the activity's scope. The stored username and password are blanked only after
     * register returns.
     */
    private fun register(username: String, password: String) {
        activity?.lifecycleScope?.launchWhenCreated {
            loginViewModel.register(username, password)
            loginViewModel.updateUserName("")
            loginViewModel.updatePassword("")
        }
    }

    /**
     * Clicked URLs are matched case-insensitively against the configured terms and privacy links.
     * Any other URL sends no event.
     */
    private fun setupAcknowledgeText() {
        val iUnderstandCheckBox = fragmentCreateAccountBinding?.iUnderstandCheckbox ?: return
        iUnderstandCheckBox.label?.addPrivacyAndTermsLinks(linksConfig) { url ->
            when {
                url.equals(linksConfig.terms, true) -> {
                    loginViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_TERMS, authenticationFlowType)
                }
                url.equals(linksConfig.privacy, true) -> {
                    loginViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_PRIVACY, authenticationFlowType)
                }
            }
        }
    }

    /**
     * Any change, checking or unchecking, re-evaluates whether submit is enabled.
     */
    private fun setupAcknowledgementCheckbox() {
        fragmentCreateAccountBinding?.apply {
            iUnderstandCheckbox.setOnCheckedChangeListener { _, _ ->
                loginViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_UNDERSTAND_CHECK, authenticationFlowType)
                updateSubmitButtonState()
            }
        }
    }

    /**
     * Enabled state comes from the view model. A click logs the event and opens the Apple web view
     * dialog, whose result goes to AppleDialogCallback.
     */
    private fun setupAppleButton() {
        fragmentCreateAccountBinding?.buttonContinueApple?.apply {
            isEnabled = loginViewModel.isAppleAuthenticationEnabled()
            setOnClickListener {
                loginViewModel.sendClickEvent(ClickLocation.CONTINUE_WITH_APPLE, authenticationFlowType)

                setupAppleWebViewDialog(
                    authenticationConfig.apple,
                    this@CreateAccountFragment,
                    AppleDialogCallback(this@CreateAccountFragment)
                )
            }
        }
    }

    private fun setupCreateAccountWithEmailButton() {
        fragmentCreateAccountBinding?.createProfileWithEmail?.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.SELECTION_REGISTRATION_SCREEN_CONTINUE_WITH_EMAIL_BUTTON, authenticationFlowType)
            safeNavOperation(NavigateToEmailRegistration)
        }
    }

    /**
     * The Facebook login starts first, and the coroutine that waits on the view model's callback
     * manager is launched right after it. Both run only if an activity is attached.
     */
    private fun setupFacebookContinueButton() {
        fragmentCreateAccountBinding?.buttonContinueFacebook?.apply {
            isEnabled = loginViewModel.isFacebookAuthenticationEnabled()
            setOnClickListener {
                loginViewModel.sendClickEvent(ClickLocation.CONTINUE_WITH_FACEBOOK, authenticationFlowType)

                activity?.run {
                    beginLoginToFacebook()
                    finishFacebookLoginToForgeRock(FacebookCredentialCallback(this@CreateAccountFragment))
                }
            }
        }
    }

    /**
     * Without an activity this returns early, so oneTapClient and signInRequest stay unassigned
     * and the Google button keeps its layout defaults.
     */
    private fun setupGoogleContinueButton() {
        val activity = activity ?: return
        val providers = authenticationConfig.google

        oneTapClient = Identity.getSignInClient(activity)
        signInRequest = createGoogleBeginSignInRequest(providers)

        fragmentCreateAccountBinding?.buttonContinueGoogle?.let { googleBtn ->
            googleBtn.isEnabled = loginViewModel.isGoogleAuthenticationEnabled()

            setupGoogleContinueButton(
                fragment = this,
                activity = activity,
                oneTapClient = oneTapClient,
                googleClientID = providers,
                signInRequest = signInRequest,
                googleContinueButton = googleBtn,
                onGoogleButtonClicked = { loginViewModel.sendClickEvent(ClickLocation.CONTINUE_WITH_GOOGLE, authenticationFlowType) },
                signInResultHandler = GoogleSignInResultHandler(activity, this)
            )
        }
    }

    private fun setupLoginButton() {
        fragmentCreateAccountBinding?.alreadyHaveProfileLink?.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_LOGIN, authenticationFlowType)
            safeNavOperation(NavigateToLogin)
        }
    }

    /**
     * Each password edit sends the current email text along with the password for validation.
     */
    private fun setupPasswordWatch() {
        fragmentCreateAccountBinding?.run {
            passwordInput.doAfterTextChanged { editable ->
                loginViewModel.coordinator.updatePassword(editable.toStringOrEmpty(), emailInput.text.toString())
            }
        }
    }

    /**
     * On click the button shows loading and then re-checks email, password and checkbox from their
     * current values. register is called only when all three pass. The VPPA flag is not part of
     * this check.
     */
    private fun setupSignUpButton() {
        fragmentCreateAccountBinding?.run {
            buttonCreateAccount.setOnClickListener {
                loginViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_BUTTON, authenticationFlowType)
                buttonCreateAccount.setLoading(true)

                val emailState = loginViewModel.coordinator.emailState.value
                val passwordState = loginViewModel.coordinator.passwordState.value

                val allOk = emailState is EmailValidationState.IsEmail &&
                        passwordState.passwordOk &&
                        iUnderstandCheckbox.isChecked

                if (allOk) {
                    register(emailInput.text.toString(), passwordInput.text.toString())
                }
            }
        }
    }

    /**
     * Email is reset to empty here too, before the watcher pushes each edit into the coordinator.
     */
    private fun setupUsernameWatch() {
        loginViewModel.coordinator.updateEmail("")

        fragmentCreateAccountBinding?.run {
            emailInput.doAfterTextChanged { editable ->
                loginViewModel.coordinator.updateEmail(editable.toStringOrEmpty())
            }
        }
    }

    /**
     * The view model is passed for two separate parameters of setup, along with the VPPA click
     * locations and the links config.
     */
    private fun setupVPPAView() {
        fragmentCreateAccountBinding?.vppaView?.setup(
            loginViewModel,
            loginViewModel,
            ClickLocation.CREATE_ACCOUNT_VPPA,
            ClickLocation.CREATE_ACCOUNT_VPPA_LINK,
            authenticationFlowType,
            linksConfig,
        )
    }

    /**
     * Runs only when first-party data input is enabled, which is also when onCreateView inflates
     * the layout without fields. At most three strings are used, and index 0, 1 and other map to
     * images 1, 2 and 3. Example: five strings give three items, two strings give two, and an
     * empty array hides the list.
     */
    private fun setupValuePropUI() {
        if (loginViewModel.isFirstPartyDataInputEnabled().not()) return
        val binding = fragmentCreateAccountBinding ?: return
        val context = requireContext()

        binding.valuePropRecyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = valuePropAdapter
        }

        val valueProps = resources.getStringArray(R.array.value_props)
            .take(3)
            .withIndex()
            .map { (index, prop) ->
                ValueProp(
                    imageRes = when (index) {
                        0 -> R.drawable.identity_value_prop_1
                        1 -> R.drawable.identity_value_prop_2
                        else -> R.drawable.identity_value_prop_3
                    },
                    text = prop
                )
            }

        valuePropAdapter.submitList(valueProps)
        binding.valuePropRecyclerView.setPresent(valueProps.isNotEmpty())
    }

    /**
     * Sets accessibility roles for the heading, the links, the three provider buttons and the
     * banner. The password hint is blanked while touch exploration is on.
     */
    private fun setupViewsAccessibility() {
        fragmentCreateAccountBinding?.run {
            createAccountBriefTv.setAccessibilityRole(ViewRole.Heading)
            whatsIncludedTv.setAccessibilityRole(ViewRole.Link)
            buttonContinueGoogle.setAccessibilityRole(ViewRole.Button)
            buttonContinueFacebook.setAccessibilityRole(ViewRole.Button)
            buttonContinueApple.setAccessibilityRole(ViewRole.Button)
            alreadyHaveProfileLink.setAccessibilityRole(ViewRole.Link)
            errorTv.setAccessibilityRole(ViewRole.ErrorBanner)

            if (context?.isTouchExplorationEnabled() == true) {
                passwordInput.hint = ""
            }
        }
    }

    /**
     * This is the one click event here sent without a flow type.
     */
    private fun setupWhatsIncludedText() {
        fragmentCreateAccountBinding?.whatsIncludedTv?.setOnClickListener {
            loginViewModel.sendClickEvent(ClickLocation.CREATE_ACCOUNT_WHATS_INCLUDED)
            safeNavOperation(NavigateToWhatsIncluded)
        }
    }

    /**
     * && binds tighter than ||, so focus alone shows the panel. Example: unfocused with "abc"
     * failing the rules shows it, unfocused with blank text hides it, and unfocused with a valid
     * password hides it.
     */
    private fun shouldPresentPasswordRequirements(
        passwordFieldHasFocus: Boolean,
        currentPassword: String?,
        passwordResponse: PasswordValidationResponse
    ): Boolean {
        return passwordFieldHasFocus || !(currentPassword.isNullOrBlank()) && !passwordResponse.passwordOk
    }

    private fun showEmailErrorView(errorString: String) {
        fragmentCreateAccountBinding?.emailInput?.apply {
            setErrorMessage(errorString)
            setErrorVisible(true)
        }
    }

    /**
     * InvalidEmail goes to the email field and every other type goes to the banner. The error is
     * always logged as REGISTRATION. An InvalidEmail that carries a zeroBounceStatus is logged
     * with that status and the BRITE_VERIFY system. Everything else logs a null status with IDM.
     */
    private fun showErrorView(serverErrorType: ServerErrorType) {
        val errorText = serverErrorType.getErrorText(resources)
        if (serverErrorType is ServerErrorType.InvalidEmail) {
            showEmailErrorView(errorText)
        } else {
            showErrorView(errorText)
        }

        val (zeroBounceStatus, errorSystem) = if (serverErrorType is ServerErrorType.InvalidEmail && serverErrorType.zeroBounceStatus != null) {
            Pair(serverErrorType.zeroBounceStatus, ErrorSystem.BRITE_VERIFY)
        } else {
            Pair(null, ErrorSystem.IDM)
        }

        loginViewModel.logError(errorText, ErrorType.REGISTRATION, errorSystem, zeroBounceStatus)
    }

    /**
     * Showing the banner hides the email field error, so only one of the two is visible.
     */
    private fun showErrorView(errorString: String) {
        fragmentCreateAccountBinding?.apply {
            errorTv.isVisible = true
            errorTv.text = errorString
            emailInput.setErrorVisible(false)
        }
    }

    /**
     * A null error hides the field error. For a non-null error, the shouldIgnoreError check comes
     * before logging, so an ignored error is neither logged nor shown.
     */
    internal fun showPasswordErrorView(error: ServerErrorType?) {
        fragmentCreateAccountBinding?.run {
            if (error != null) {
                val errorText = error.getErrorText(resources)
                if (passwordInput.shouldIgnoreError(errorText)) {
                    return
                }
                loginViewModel.logError(errorText, ErrorType.REGISTRATION, ErrorSystem.IDM)
                passwordInput.setErrorMessage(errorText)
                passwordInput.setErrorVisible(true)
            } else {
                passwordInput.setErrorVisible(false)
            }
        }
    }

    /**
     * Refreshes the requirement list and recomputes panel visibility from the field's live focus.
     */
    internal fun updatePasswordRequirementsUI(passwordStatus: PasswordValidationResponse) {
        fragmentCreateAccountBinding?.run {
            passwordRequirementsAdapter.submitList(passwordStatus.conditions)
            passwordReqsLayout.setPresent(shouldPresentPasswordRequirements(passwordInput.isFocused, passwordInput.text, passwordStatus))
        }
    }

    /**
     * Submit is enabled only when the password passes, the email validates, the checkbox is ticked
     * and the VPPA flag is true. Any one false disables it.
     */
    internal fun updateSubmitButtonState() {
        val binding = fragmentCreateAccountBinding ?: return

        val allOk = loginViewModel.coordinator.passwordState.value.passwordOk &&
            loginViewModel.coordinator.emailState.value is EmailValidationState.IsEmail &&
            binding.iUnderstandCheckbox.isChecked &&
            loginViewModel.isVPPAValidForSubmit.value

        binding.buttonCreateAccount.isEnabled = allOk
    }

    /**
     * Both layouts are bound with FragmentCreateAccountBinding, so both must provide the views it
     * binds. Accessibility focus is requested on the close button as the view is created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentLayout = if (loginViewModel.isFirstPartyDataInputEnabled()) {
            R.layout.fragment_create_account_without_fields
        } else R.layout.fragment_create_account
        val view = inflater.inflate(fragmentLayout, container, false)

        FragmentCreateAccountBinding.bind(view).run {
            closeButton.requestAccessibilityFocus()
            fragmentCreateAccountBinding = this
        }
        return view
    }

    override fun onDestroyView() {
        // The adapters are detached before the binding is dropped, so the RecyclerViews release their
        // references to the fragment-owned adapters.
        fragmentCreateAccountBinding?.passwordReqsLayout?.adapter = null
        fragmentCreateAccountBinding?.valuePropRecyclerView?.adapter = null
        fragmentCreateAccountBinding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the page to REGISTRATION before any watcher, collector or click handler is set up.
        loginViewModel.setPage(PageName.REGISTRATION)

        setupUsernameWatch()
        setupPasswordWatch()
        // The transparent drawable is used for the non-error background, and the theme color
        // resolves the error one.
        val colorDrawableClear = ColorDrawable(Color.TRANSPARENT)

        val colorField = ResourcesCompat.getColor(resources, R.color.identityErrorAlertBackground, requireContext().theme)
        val colorDrawableError = ColorDrawable(colorField)

        // The collectors start only after the watchers, so the empty values pushed earlier come
        // first.
        collectEmailState(colorDrawableClear, colorDrawableError)
        collectPasswordState()
        collectUiState(colorDrawableError)

        collectVPPAState()

        setupSignUpButton()
        setupGoogleContinueButton()
        setupFacebookContinueButton()
        setupAppleButton()
        setupAcknowledgeText()
        setupWhatsIncludedText()
        setupAcknowledgementCheckbox()
        setupValuePropUI()
        setupVPPAView()
        setupCreateAccountWithEmailButton()
        setupLoginButton()
        setupViewsAccessibility()
        collectSocialAuthStates()
        // The visibility toggle reports each switch as a show or hide click event.
        fragmentCreateAccountBinding?.run {
            showPasswordIcon.setupPasswordVisibilityCheck(showPasswordTv, passwordInput) { isVisible ->
                loginViewModel.sendClickEvent(
                    if (isVisible) ClickLocation.SHOW_PASSWORD else ClickLocation.HIDE_PASSWORD,
                    authenticationFlowType,
                )
            }
            // Error display is switched on for both fields so the error calls made elsewhere have
            // a place to render.
            emailInput.isErrorEnabled = true
            passwordInput.isErrorEnabled = true

            passwordReqsLayout.layoutManager = LinearLayoutManager(requireContext())
            passwordReqsLayout.adapter = passwordRequirementsAdapter
            // Clears any loading state left on the submit button when the view is recreated.
            buttonCreateAccount.setLoading(false)

            closeButton.setOnClickListener {
                close(CloseOrigin.CLOSE_BUTTON)
            }
        }

        // Another destination can hand an error back through this back stack entry under the key
        // ErrorType. Each value shows the error, colors the banner and disables submit until the
        // next re-evaluation.
        val savedStateHandle = findNavController().currentBackStackEntry?.savedStateHandle
        savedStateHandle?.getLiveData<ServerErrorType>("ErrorType")?.observe(viewLifecycleOwner) { errorType ->
            showErrorView(errorType)
            fragmentCreateAccountBinding?.errorTv?.background = colorDrawableError
            fragmentCreateAccountBinding?.buttonCreateAccount?.isEnabled = false
        }

        // The page-loaded event is sent last, after all setup is done.
        loginViewModel.sendPageLoaded()
    }

    companion object
}
