/*
 * Backs the complete-profile screen. save merges the user's edits into the loaded profile, sends
 * the result to the repository and reports progress on uiState. The edited field values and the
 * profile are inherited from DataInputViewModel, which is given the coordinator's profile.
 * Analytics calls go to a dispatcher built on the same event logger.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope

import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.network.getResultOrThrow
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.state.State

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CompleteProfileViewModel(
    authCoordinator: UserAuthenticationCoordinator,
    private val repository: IdmRepository,
    private val eventLogger: MParticleLogger,
    remoteConfigDataSource: RemoteConfigDataSource,
) : DataInputViewModel(DataInputPage.COMPLETE_PROFILE, authCoordinator.profile, remoteConfigDataSource),
    IdentityEventDispatcherWithMutablePage by DefaultIdentityEventDispatcherWithMutablePage(eventLogger) {

    /**
     * Starts Idle and changes only in save; uiState exposes it as read-only.
     */
    private val _state = MutableStateFlow<State<Profile, Throwable>>(State.Idle)
    val uiState: StateFlow<State<Profile, Throwable>> = _state

    /**
     * No field on this page is listed as required.
     */
    override val requiredFields: List<String> = emptyList()

    fun save() {
        viewModelScope.launch {
            // Loading is set first, so observers see progress before the update suspends.
            _state.value = State.Loading
            _state.value = try {
                // A null profile throws here and ends up as State.Error, like any other failure.
                val profile = requireNotNull(profile)
                // Id, revision, userName, mail and episodeCount are kept from the loaded profile,
                // and the rest come from the edited inputs; the arguments are positional, so their
                // order must match Profile's constructor.
                State.Success(
                    getResultOrThrow(
                        repository.updateProfile(
                            Profile(
                                profile._id,
                                profile._rev,
                                profile.userName,
                                profile.mail,
                                gender.value,
                                yearOfBirth.value,
                                profile.episodeCount,
                                firstName.value,
                                lastName.value,
                                zipCode.value
                            ),
                            authenticationArguments
                        )
                    )
                )
            } catch (throwable: Throwable) {
                // Any throwable from requireNotNull, updateProfile or getResultOrThrow becomes the
                // error state instead of escaping the coroutine.
                State.Error(throwable)
            }
        }
    }
}
