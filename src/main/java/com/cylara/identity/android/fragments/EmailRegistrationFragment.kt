/*
 * Runs the create-account-with-email screen by connecting its input views to
 * CreateProfileWithEmailViewModel and reflecting the view model's state back into those views.
 * Edits and focus changes write email and password into the view model, and four flow collectors
 * update error banners, end icons, the password-requirement list and the submit button. A LoggedIn
 * login state triggers navigation onward. onViewCreated initialises the view model from the launch
 * arguments, then wires listeners and finally starts the collectors. The binding, the requirements
 * adapter and two lazily built background drawables are shared by the listeners and collectors.
 */
package com.cylara.identity.android.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.cylara.identity.AuthenticationFlowType
import com.cylara.identity.IdentityScope
import com.cylara.identity.android.R
import com.cylara.identity.android.adapter.PasswordRequirementsAdapter
import com.cylara.identity.android.auth.password.setupPasswordVisibilityCheck
import com.cylara.identity.android.databinding.FragmentEmailRegistrationBinding
import com.cylara.identity.android.ext.*
import com.cylara.identity.android.fragments.nav.DefaultNavScreen
import com.cylara.identity.android.fragments.nav.NavScreen
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.coordinators.EmailValidationState
import com.cylara.identity.coordinators.LoginState
import com.cylara.identity.coordinators.LoginUiState
import com.cylara.identity.ext.getShouldDisplayCompleteFragment
import com.cylara.identity.helpers.PasswordValidationResponse
import com.cylara.identity.helpers.getPasswordOk
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.viewmodels.CreateProfileWithEmailViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Navigation-screen behaviour is delegated to DefaultNavScreen, built with this screen's
 * destination id.
 */
internal class EmailRegistrationFragment : Fragment(R.layout.fragment_email_registration), NavScreen by DefaultNavScreen(R.id.createAccountWithEmailFragment), IdentityScope {

    /**
     * Every click event sent from this screen is tagged with this flow type.
     */
    private val authenticationFlowType = AuthenticationFlowType.REGISTER_WITH_EMAIL

    /**
     * Created once per fragment instance, so it outlives any single view; onDestroyView detaches
     * it from the RecyclerView.
     */
    private val passwordRequirementsAdapter = PasswordRequirementsAdapter()

    private val colorDrawableClear: ColorDrawable by lazy {
        ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Resolved against the current theme on first use, which needs the fragment attached to a
     * context.
     */
    private val colorDrawableError: ColorDrawable by lazy {
        ColorDrawable(ResourcesCompat.getColor(resources, com.cylara.identity.android.R.color.identityErrorAlertBackground, requireContext().theme))
    }

    /**
     * Lazy, so the arguments are first read in onViewCreated.
     */
    private val args: IdentityArgs by lazy { getIdentityArgs() }

    internal val createProfileViewModel: CreateProfileWithEmailViewModel by viewModel()

    private val binding: FragmentEmailRegistrationBinding by viewBinding(FragmentEmailRegistrationBinding::bind)

    private val linksConfig: LinksConfig by inject()

    // region ViewHelpers

    private fun clearEmailErrorView() {
        binding.emailInput.setErrorVisible(false)
    }

    /**
     * Resets the banner and the email field's error flag, but leaves any password error in place.
     */
    private fun clearErrorView() {
        binding.errorTv.visibility = View.GONE
        binding.errorTv.text = ""
        binding.emailInput.setErrorVisible(false)
    }

    private fun clearPasswordErrorView() {
        binding.passwordInput.setErrorVisible(false)
    }

    /**
     * Shown while the field has focus, or after focus loss when the text is non-blank and still
     * failing. For example, unfocused with "abc" and a failing response gives true; unfocused with
     * blank text gives false even though the response fails.
     */
    private fun shouldPresentPasswordRequirements(
        passwordFieldHasFocus: Boolean,
        currentPassword: String?,
        passwordResponse: PasswordValidationResponse,
    ): Boolean = passwordFieldHasFocus || (
        !currentPassword.isNullOrBlank() &&
            !passwordResponse.getPasswordOk()
        )

    /**
     * Picks the logging system from the error. InvalidEmail carrying a zeroBounceStatus is logged
     * as BRITE_VERIFY with that status; any other error, including InvalidEmail without a status,
     * is logged as IDM with a null status.
     */
    private fun showEmailErrorView(serverErrorType: ServerErrorType) {
        val errorText = serverErrorType.getErrorText(resources)
        val mParticleErrorSystem: ErrorSystem
        val zeroBounceStatus: String?

        if (serverErrorType is ServerErrorType.InvalidEmail &&
            serverErrorType.zeroBounceStatus != null
        ) {
            zeroBounceStatus = serverErrorType.zeroBounceStatus
            mParticleErrorSystem = ErrorSystem.BRITE_VERIFY
        } else {
            zeroBounceStatus = null
            mParticleErrorSystem = ErrorSystem.IDM
        }

        binding.emailInput.setErrorMessage(errorText)
        binding.emailInput.setErrorVisible(true)
        createProfileViewModel.logError(description = errorText, type = ErrorType.REGISTRATION, system = mParticleErrorSystem, zeroBounceStatus = zeroBounceStatus)
    }

    /**
     * InvalidEmail goes to the inline email error and returns early, so the banner stays hidden.
     * Any other error fills the banner and also flags the email field.
     */
    private fun showErrorView(serverErrorType: ServerErrorType) {
        if (serverErrorType is ServerErrorType.InvalidEmail) {
            showEmailErrorView(serverErrorType)
            return
        }

        val errorText = serverErrorType.getErrorText(resources)

        binding.errorTv.visibility = View.VISIBLE
        binding.errorTv.text = errorText

        binding.emailInput.setErrorVisible(true)
        createProfileViewModel.logError(description = errorText, type = ErrorType.REGISTRATION, system = ErrorSystem.IDM)
    }

    private fun showPasswordErrorView(errorType: ServerErrorType) {
        val errorString = errorType.getErrorText(resources)

        // The early return comes before logging, so an error the field ignores is neither logged
        // nor shown.
        if (binding.passwordInput.shouldIgnoreError(errorString)) return

        createProfileViewModel.logError(description = errorString, type = ErrorType.REGISTRATION, system = ErrorSystem.IDM)
        binding.passwordInput.setErrorMessage(errorString)
        binding.passwordInput.setErrorVisible(true)
    }

    // endregion

    // region CollectState

    private suspend fun collectEmailState() {
        // Only IsEmail clears errors and restores the transparent banner background. Other states
        // just hide the end icon; their messages come from the email focus listener.
        createProfileViewModel.emailState.collect { emailValidationState ->
            when (emailValidationState) {
                EmailValidationState.IsEmail -> {
                    binding.errorTv.background = colorDrawableClear
                    binding.emailInput.setEndIconVisible(true)
                    clearErrorView()
                }
                else -> binding.emailInput.setEndIconVisible(false)
            }
        }
    }

    private suspend fun collectPasswordState() {
        // Each emission refreshes the check icon, the condition list and whether the list is
        // shown. Focus is read live from the field.
        createProfileViewModel.passwordState.collect { passwordValidationResponse ->
            binding.passwordInput.setEndIconVisible(passwordValidationResponse.getPasswordOk())
            passwordRequirementsAdapter.submitList(passwordValidationResponse.conditions)
            binding.passwordReqsLayout.setPresent(
                present = shouldPresentPasswordRequirements(binding.passwordInput.isFocused, binding.passwordInput.text, passwordValidationResponse),
            )
        }
    }

    /**
     * Four independent collectors in the view lifecycle scope, so they stop when the view is
     * destroyed.
     */
    private fun collectStates() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated { collectEmailState() }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated { collectPasswordState() }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated { collectUIState() }
        viewLifecycleOwner.lifecycleScope.launchWhenCreated { collectSubmitButton() }
    }

    private suspend fun collectSubmitButton() {
        createProfileViewModel.isSubmitButtonEnabled.collect {
            binding.buttonCreateAccount.enable(it)
        }
    }

    /**
     * Error is checked first, so loginState is only examined for non-error states. Both Error and
     * LoggedIn stop the button spinner started by the submit click.
     */
    private suspend fun collectUIState() {
        createProfileViewModel.uiState.collect { loginUiState ->
            if (loginUiState is LoginUiState.Error) {
                showErrorView(serverErrorType = loginUiState.errorType)
                // Set after showErrorView so the banner gets the error colour. For InvalidEmail
                // the banner stays hidden regardless.
                binding.errorTv.background = colorDrawableError
                binding.buttonCreateAccount.setLoading(false)
            } else if (loginUiState.loginState is LoginState.LoggedIn) {
                clearErrorView()
                binding.buttonCreateAccount.setLoading(false)
                registrationCompleted()
            } else {
                clearErrorView()
            }
        }
    }

    // endregion

    // region setup
    private fun setupAgreementsCheckbox() {
        // Fires on every toggle in either direction. It sends the click event, writes the new
        // checked state into the view model and hides the keyboard.
        binding.iUnderstandCheckbox.setOnCheckedChangeListener { _, isChecked ->
            createProfileViewModel.sendClickEvent(
                location = ClickLocation.CREATE_ACCOUNT_UNDERSTAND_CHECK,
                authenticationFlowType = authenticationFlowType
            )
            createProfileViewModel.isAgreementChecked().value = isChecked
            hideSoftInput()
        }
    }

    private fun setupInputExplanationViews() {
        binding.dataInputExplanation.setup(
            linksConfig = linksConfig,
            authenticationFlowType = authenticationFlowType,
            assetDataCollectionStatusHandler = createProfileViewModel,
            myDataCollectionStatusHandler = createProfileViewModel
        )
    }

    private fun setupInputs() {
        binding.emailInput.apply {

            setErrorEnabled(true)

            // Every edit pushes the text and drops the inline error until the next focus change
            // re-evaluates it.
            doAfterTextChanged {
                createProfileViewModel.email.value = it.toStringOrEmpty()
                clearEmailErrorView()
            }

            // Runs on both gaining and losing focus. Only losing focus starts the remote check,
            // and the switch below reads whatever emailState holds at that moment.
            setOnFocusChangeListener { hasFocus ->
                val mEmail = binding.emailInput.text.toString()
                createProfileViewModel.email.value = mEmail
                if (!hasFocus) createProfileViewModel.remoteEmailCheck()

                when (createProfileViewModel.emailState.value) {
                    EmailValidationState.NotEmail -> showEmailErrorView(ServerErrorType.InvalidEmail())
                    EmailValidationState.EmailExists -> showEmailErrorView(ServerErrorType.UserExists)
                    else -> clearEmailErrorView()
                }
            }
        }

        binding.passwordInput.apply {
            setErrorEnabled(true)

            doAfterTextChanged {
                createProfileViewModel.password.value = it.toStringOrEmpty()
            }

            // Focus, or a passing password, clears the error. Leaving a non-blank failing field
            // shows it. Leaving a blank field keeps the current error state unchanged.
            setOnFocusChangeListener { hasFocus ->
                passwordRequirementsAdapter.setPasswordFieldFocused(hasFocus)
                val response = createProfileViewModel.passwordState.value

                if (hasFocus || response.getPasswordOk()) {
                    clearPasswordErrorView()
                } else if (!binding.passwordInput.text.isNullOrBlank()) {
                    showPasswordErrorView(ServerErrorType.PasswordInvalid)
                }
                binding.passwordReqsLayout.setPresent(
                    present = shouldPresentPasswordRequirements(hasFocus, binding.passwordInput.text, response),
                )
            }
        }

        // Gets the child fragment manager and the view lifecycle owner, but the fragment's own
        // lifecycleScope rather than the view's.
        binding.dataInputFields.setUp(
            viewModel = createProfileViewModel,
            fragmentManager = childFragmentManager,
            lifecycle = viewLifecycleOwner,
            lifecycleScope = lifecycleScope
        )
    }
    private fun setupLoginButton() {
        binding.alreadyHaveProfileLink.setOnClickListener {
            createProfileViewModel.sendClickEvent(
                location = ClickLocation.CREATE_ACCOUNT_LOGIN,
                authenticationFlowType = authenticationFlowType
            )
            // Navigation goes through safeNavOperation, which receives the controller as it.
            safeNavOperation { it.navigate(R.id.action_createAccountWithEmailFragment_to_loginFragment) }
        }
    }

    private fun setupNavButtons() {
        // Screen-reader focus starts on the back button when the screen opens.
        binding.backButton.requestAccessibilityFocus()

        binding.backButton.setOnClickListener {
            createProfileViewModel.sendClickEvent(
                location = ClickLocation.BACK_BUTTON,
                authenticationFlowType = authenticationFlowType
            )
            goBack()
        }

        binding.closeButton.setOnClickListener {
            createProfileViewModel.sendClickEvent(
                location = ClickLocation.EXIT,
                authenticationFlowType = authenticationFlowType
            )
            close(closeOrigin = CloseOrigin.CLOSE_BUTTON)
        }
    }

    private fun setupPasswordRequirementsView() {
        binding.passwordReqsLayout.layoutManager = LinearLayoutManager(requireContext())
        binding.passwordReqsLayout.adapter = passwordRequirementsAdapter
    }

    private fun setupPasswordVisibilityToggle() {
        binding.showPasswordIcon.setupPasswordVisibilityCheck(binding.showPasswordTv, binding.passwordInput) {
            val clickLocation = if (it) ClickLocation.SHOW_PASSWORD else ClickLocation.HIDE_PASSWORD

            createProfileViewModel.sendClickEvent(
                location = clickLocation,
                authenticationFlowType = authenticationFlowType
            )
        }
    }

    private fun setupPrivacyLinks() {
        // The callback gets the tapped link and compares it case-insensitively with the configured
        // terms and privacy links. Any other link sends no event.
        binding.iUnderstandCheckbox.label.addPrivacyAndTermsLinks(linksConfig) {
            val clickLocation: ClickLocation? = when {
                it.equals(linksConfig.terms, ignoreCase = true) -> {
                    ClickLocation.CREATE_ACCOUNT_TERMS
                }
                it.equals(linksConfig.privacy, ignoreCase = true) -> {
                    ClickLocation.CREATE_ACCOUNT_PRIVACY
                }
                else -> null
            }

            clickLocation?.let { cLocation ->
                createProfileViewModel.sendClickEvent(
                    location = cLocation,
                    authenticationFlowType = authenticationFlowType
                )
            }
        }
    }

    /**
     * The click event is always sent, but registration runs only when the email state is IsEmail,
     * the password passes and the agreement box is checked. Otherwise nothing else happens.
     */
    private fun setupSubmitButton() = binding.buttonCreateAccount.apply {

        setLoading(isLoading = false)

        setOnClickListener {
            createProfileViewModel.sendClickEvent(
                location = ClickLocation.CREATE_ACCOUNT_BUTTON,
                authenticationFlowType = authenticationFlowType
            )
            val isEmailOkValue = createProfileViewModel.emailState.value

            val passwordResponse = createProfileViewModel.passwordState.value

            if (isEmailOkValue is EmailValidationState.IsEmail && passwordResponse.getPasswordOk() && binding.iUnderstandCheckbox.isChecked) {

                hideSoftInput()

                // The spinner stays on until collectUIState sees an Error or LoggedIn state.
                binding.buttonCreateAccount.setLoading(true)

                // Launched in the fragment scope, not the view scope.
                lifecycleScope.launchWhenCreated {
                    createProfileViewModel.submitEmailRegistration()
                }
            }
        }
    }

    /**
     * collectStates runs last, so listeners, the adapter and the layout manager exist before the
     * first emissions reach them.
     */
    private fun setupUI() {
        setupNavButtons()
        setupPrivacyLinks()
        setupPasswordVisibilityToggle()
        setupInputs()
        setupPasswordRequirementsView()
        setupInputExplanationViews()
        setupAgreementsCheckbox()
        setupVPPACheckbox()
        setupSubmitButton()
        setupLoginButton()
        setupViewsAccessibility()
        collectStates()
    }

    private fun setupVPPACheckbox() {
        binding.vppaView.setup(
            myDataCollectionStatusHandler = createProfileViewModel,
            assetDataCollectionStatusHandler = createProfileViewModel,
            targetingLocation = ClickLocation.CREATE_ACCOUNT_VPPA,
            targetingLinkLocation = ClickLocation.CREATE_ACCOUNT_VPPA_LINK,
            authenticationFlowType = authenticationFlowType,
            linksConfig = linksConfig
        )
    }

    private fun setupViewsAccessibility() {
        binding.closeButton.setAccessibilityRole(ViewRole.Button)
        binding.backButton.setAccessibilityRole(ViewRole.Button)
        binding.createAccountTitle.setAccessibilityRole(ViewRole.Heading)
        binding.alreadyHaveProfileLink.setAccessibilityRole(ViewRole.Link)
        binding.showPasswordTv.setAccessibilityRole(ViewRole.Button)
        binding.errorTv.setAccessibilityRole(ViewRole.ErrorBanner)

        // With touch exploration on, the password hint is cleared.
        context?.let {
            if (it.isTouchExplorationEnabled()) {
                binding.passwordInput.hint = ""
            }
        }
    }

    // endregion

    // region Navigation

    private fun navigateToCompleteProfile() {
        safeNavOperation { it.navigate(R.id.action_createAccountWithEmailFragment_to_completeProfileFragment) }
    }

    private fun navigateToStatus() {
        safeNavOperation { it.navigate(R.id.action_createAccountWithEmailFragment_to_statusFragment) }
    }

    /**
     * The view model decides between the complete-profile screen and the status screen.
     */
    private fun registrationCompleted() {
        if (createProfileViewModel.getShouldDisplayCompleteFragment()) {
            navigateToCompleteProfile()
        } else {
            navigateToStatus()
        }
    }
    // endregion

    // region Lifecycle Funcs
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must precede setupUI, so the view model holds referrer, open type and referring page
        // before listeners fire or the page-loaded event is sent.
        createProfileViewModel.init(args.registrationReferrer, args.openType, args.referringPage)
        setupUI()
        createProfileViewModel.sendPageLoaded()
    }

    override fun onDestroyView() {
        // Clears the RecyclerView's reference to the adapter field, which outlives the view,
        // before the view is torn down.
        binding.passwordReqsLayout.adapter = null
        super.onDestroyView()
    }

    // endregion
}
