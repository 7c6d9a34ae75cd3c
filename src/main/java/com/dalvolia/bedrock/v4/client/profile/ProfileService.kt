/*
 * Declares suspending profile, preference, email and account-deletion calls for the signed-in
 * user. Return types are mixed: some calls wrap their response in a Result, while others return
 * the response model directly, so callers must handle failure differently from call to call.
 */
package com.dalvolia.bedrock.v4.client.profile

import com.dalvolia.bedrock.v4.client.authentication.model.RefreshTokenResponse
import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileWithOneTimeCodeForm
import com.dalvolia.bedrock.v4.client.profile.model.GetPreferencesResponse
import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.client.profile.model.PreferenceCategory
import com.dalvolia.bedrock.v4.client.profile.model.ProfileField
import com.dalvolia.bedrock.v4.client.profile.model.SearchProfileResponse
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailResponse
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailWithCodeForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdatePreferencesData
import com.dalvolia.bedrock.v4.model.MessageResponse

/**
 * Profile operations of the signed-in user.
 */
interface ProfileService {
    /**
     * Returns the same RefreshTokenResponse type that token refresh yields, wrapped in a Result.
     */
    suspend fun refreshEntitlements(): Result<RefreshTokenResponse>

    suspend fun searchProfileByEmail(email: String): SearchProfileResponse

    suspend fun getUserProfile(userId: String?): Result<GetProfileResponse>

    /**
     * Only the given fields are sent; field names come from ProfileField.
     */
    suspend fun updateProfile(profile: Map<ProfileField, String>): MessageResponse

    suspend fun getPreferences(category: PreferenceCategory?): GetPreferencesResponse

    /**
     * Unlike updateProfile, preferences go as one data object and the reply comes back wrapped in
     * a Result.
     */
    suspend fun updatePreferences(data: UpdatePreferencesData): Result<MessageResponse>

    /**
     * Email change has two forms: this one returns a Result, while updateEmailWithCode below takes
     * a form carrying a code and returns its response directly.
     */
    suspend fun updateEmail(form: UpdateEmailForm): Result<UpdateEmailResponse>

    suspend fun updateEmailWithCode(form: UpdateEmailWithCodeForm): UpdateEmailResponse

    /**
     * Deletion is gated by a one-time code carried in the form.
     */
    suspend fun deleteProfileWithOneTimeCode(formData: DeleteProfileWithOneTimeCodeForm): MessageResponse
}
