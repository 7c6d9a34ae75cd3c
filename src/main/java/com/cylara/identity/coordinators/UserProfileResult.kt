package com.cylara.identity.coordinators

import com.cylara.identity.network.responses.Profile

/**
 * USER PROFILE RESULT
 *
 * These are the set of results from processing viewer/subscription/profile data as received from
 * the IDM service.
 *
 * This interface is provided to allow for consumers of the library to easily
 * interpret IDM states such as whether the viewer is logged in, logged out or in an indeterminate
 * state whilst data is being retrieved from the IDM.
 */
public sealed class UserProfileResult {

    /**
     * Profile has been fetched and the user is logged in to the device.
     */
    public data class Authenticated(val profile: Profile) : UserProfileResult()

    /**
     * Profile has not been fetched OR the user is logged out of the device.
     */
    public object Unauthenticated: UserProfileResult()

    /**
     * The app is currently in the process of attempting to fetch the profile associated with the
     * currently signed in user.
     */
    public data class Loading(val profile: Profile? = null) : UserProfileResult()

    /**
     * The response from the IDM was unexpected. The operation has failed.
     */
    public object Error: UserProfileResult()

    /**
     * Moves to Loading while carrying over a known profile: Authenticated(p) becomes Loading(p),
     * Loading stays as it is, and Unauthenticated or Error become Loading with no profile.
     */
    internal val asLoading: UserProfileResult
        get() {
            return when(this) {
                is Authenticated -> Loading(profile)
                is Loading -> this
                else -> Loading()
            }
        }

}
