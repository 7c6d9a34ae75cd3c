/*
 * Exposes authentication state from a ProfileDataSource it creates itself, and fetches the profile
 * as soon as it is constructed; logout and profile sync both run as coroutines in viewModelScope.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.mparticle.params.SignOutType
import com.cylara.identity.service.ProfileDataSource
import kotlinx.coroutines.launch

open class ProfileViewModel : ViewModel() {

    protected val dataSource = ProfileDataSource()

    init {
        syncUserProfile()
    }

    val isAuthenticated get() = dataSource.isAuthenticated

    val authState get() = dataSource.authState

    fun logout(
        pageName: String,
        pageType: String,
        referringPage: String = "None",
        signOutType: SignOutType = SignOutType.Manual
    ) {
        viewModelScope.launch {
            // The data source takes referringPage and signOutType before pageName and pageType,
            // which is a different order from logout's own parameters.
            dataSource.logout(referringPage, signOutType, pageName, pageType)
        }
    }

    fun syncUserProfile() {
        viewModelScope.launch {
            dataSource.fetchProfile()
        }
    }
}
