package com.cylara.identity.viewmodels

import com.facebook.CallbackManager
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.vppa.IdentityVPPA
import kotlinx.coroutines.flow.StateFlow

/**
 * LoginViewModelInterface defines the contract for login-related view model operations.
 * 
 * This interface provides:
 * - User authentication (login, register)
 * - Input updates (username, password) and remote email checks
 * - Authentication provider integration
 * - Feature flag management
 * - State management for UI updates
 */
interface LoginViewModelInterface: IdentityEventDispatcherWithMutablePage, IdentityVPPA {
    
    /**
     * Coordinator for handling login view business logic
     */
    val coordinator: LoginViewCoordinator
    
    /**
     * Coordinator for third-party authentication (Google, Facebook, Apple)
     */
    val thirdPartyAuthCoordinator: ThirdPartyAuthCoordinator
    
    /**
     * Callback manager for Facebook authentication
     */
    val callbackManager: CallbackManager
    
    /**
     * Feature flag for password reset functionality
     */
    val isPasswordResetEnabled: Boolean
    
    /**
     * Feature flag for Facebook authentication
     */
    val isFacebookAuthenticationEnabled: Boolean
    
    /**
     * Feature flag for Google authentication
     */
    val isGoogleAuthenticationEnabled: Boolean
    
    /**
     * Feature flag for Apple authentication
     */
    val isAppleAuthenticationEnabled: Boolean
    
    /**
     * Feature flag for first-party data input
     */
    val isFirstPartyDataInputEnabled: Boolean
    
    /**
     * Configuration for first-party data collection
     */
    val firstPartyDataConfiguration: List<com.cylara.identity.viewmodels.FirstPartyDataConfiguration?>
    
    /**
     * Flow to track submit button enabled state
     */
    val isSubmitButtonEnabled: StateFlow<Boolean>
    
    /**
     * Initialize the view model with required parameters
     */
    fun init(pageName: PageName, registrationReferrer: String, openType: OpenType, referringPage: String)
    
    /**
     * Perform email remote validation
     */
    fun remoteEmailCheck(email: String)
    
    /**
     * Perform user login
     */
    fun login(email: String, password: String)
    
    /**
     * Perform user registration
     */
    fun register(email: String, password: String)
    
    /**
     * Update the user name input value
     */
    fun updateUserName(userName: String)
    
    /**
     * Update the password input value
     */
    fun updatePassword(password: String)
    
    /**
     * Continue with Facebook authentication
     */
    fun continueWithFacebook(idToken: String, email: String? = null)
    
    /**
     * Continue with Google authentication
     */
    fun continueWithGoogle(idToken: String, email: String? = null)
    
    /**
     * Continue with Apple authentication
     */
    fun continueWithApple(idToken: String, email: String? = null)
}
