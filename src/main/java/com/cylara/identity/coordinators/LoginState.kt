/*
 * Login status: needs login, registered, or logged in with the user's profile.
 */
package com.cylara.identity.coordinators

import com.cylara.identity.network.responses.Profile

sealed class LoginState {
	object NeedsLogin : LoginState()
	object Registered : LoginState()
	data class LoggedIn(val profile: Profile) : LoginState()
}
