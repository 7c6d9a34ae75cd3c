/*
 * Keeps editable profile fields as state flows seeded from the profile, validates each one, and
 * folds the results into a single submit flag. Which fields are shown and required comes from the
 * remote configuration, filtered by the page rules in shouldDisplay. The lazy required flags feed
 * the validators, so they are first computed when a validation flow is first collected. Because
 * requiredFields is open, a subclass that overrides it changes every required flag and validator
 * at once.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.ext.and
import com.cylara.identity.model.DataInputFieldConfiguration
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.model.FirstPartyDataInputField
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.validator.isValidName
import com.cylara.identity.validator.isValidZipCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/***
 * ViewModel to manage the business logic for UseCases where user data input is needed after
 * successful authentication.
 */
abstract class DataInputViewModel(
    private val page: DataInputPage,
    protected val profile: Profile?,
    val remoteConfigDataSource: RemoteConfigDataSource
) : ViewModel() {

    /**
     * Read once at construction; visibleFields and requiredFields both filter this same list.
     */
    private val inputConfiguration = remoteConfigDataSource.firstPartyDataInputConfiguration()

    /** Check if the data input feature is enabled */
    val isDataInputEnabled: Boolean by lazy {
        remoteConfigDataSource.isFirstPartyDataInputFlowEnabled()
    }

    /***
     * Gets the [FirstPartyDataInputField] for fields that must be displayed for the given page
     */
    val visibleFields: List<FirstPartyDataInputField> by lazy {
        inputConfiguration
            .filter { shouldDisplay(it) }
            .map { it.field }
    }

    /***
     * Gets the [FirstPartyDataInputField] for fields that are required for the given page
     * The list of required fields varies depending on the specific DataInputViewModel implementation.
     */
    open val requiredFields: List<FirstPartyDataInputField> by lazy {
        // isRequired also applies shouldDisplay, so a field the page hides is never required. On
        // the create-profile pages shouldDisplay already demands required, so this list equals
        // visibleFields there.
        inputConfiguration
            .filter { isRequired(it) }
            .map { it.field }
    }

    /**
     * Falls back to an empty string when there is no profile or no given name; empty passes
     * validation only while the field is not required.
     */
    val firstName = MutableStateFlow(profile?.givenName ?: "")
    val isFirstNameValid: Flow<Boolean> = firstName.map { validateFirstName(it) }

    val lastName = MutableStateFlow(profile?.sn ?: "")
    val isLastNameValid: Flow<Boolean> = lastName.map { validateLastFirstName(it) }

    val zipCode = MutableStateFlow(profile?.serviceZip ?: "")
    /**
     * stateIn with SharingStarted.Lazily starts mapping in viewModelScope on the first collector
     * and reports false until the first mapped value arrives.
     */
    val isZipCodeValid: StateFlow<Boolean> = zipCode.map { validateZipCode(it) }
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    val gender: MutableStateFlow<String?> = MutableStateFlow(profile?.gender)
    /**
     * Private because it only feeds the submit flag.
     */
    private val isGenderValid: StateFlow<Boolean> = gender.map { validateGender(it) }
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    val yearOfBirth: MutableStateFlow<Int?> = MutableStateFlow(profile?.birthYear)
    val isYearOfBirthValid: StateFlow<Boolean> = yearOfBirth.map { validateYearOfBirth(it) }
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * combine waits until every source has emitted, then re-evaluates on any change. The
     * StateFlows start at false, so the flag can read false briefly before real values arrive. The
     * final map makes it always true when the feature is disabled: an invalid zip code with the
     * feature off still yields true.
     */
    val isFirstPartyDataValidForSubmit: Flow<Boolean> = isFirstNameValid
        .combine(isLastNameValid, ::and)
        .combine(isZipCodeValid, ::and)
        .combine(isGenderValid, ::and)
        .combine(isYearOfBirthValid, ::and)
        .map { isValid -> isValid || !isDataInputEnabled }

    /**
     * An empty list, or one holding only UNKNOWN entries, gives false.
     */
    val shouldShowRequiredLabel: Boolean by lazy {
        requiredFields.any { it != FirstPartyDataInputField.UNKNOWN }
    }

    /***
     * Check if firstName is a required field.
     * Value depends on the different DataInputViewModel implementations.
     */
    val isFirstNameRequired: Boolean by lazy {
        requiredFields.contains(FirstPartyDataInputField.FIRST_NAME)
    }

    /***
     * Check if lastName is a required field.
     * Value depends on the different DataInputViewModel implementations.
     */
    val isLastNameRequired: Boolean by lazy {
        requiredFields.contains(FirstPartyDataInputField.LAST_NAME)
    }

    /***
     * Check if zipCode is a required field.
     * Value depends on the different DataInputViewModel implementations.
     */
    val zipCodeRequired: Boolean by lazy {
        requiredFields.contains(FirstPartyDataInputField.ZIPCODE)
    }

    /***
     * Check if gender is a required field.
     * Value depends on the different DataInputViewModel implementations.
     */
    val isGenderRequired: Boolean by lazy {
        requiredFields.contains(FirstPartyDataInputField.GENDER)
    }

    /***
     * Check if birth year is a required field.
     * Value depends on the different DataInputViewModel implementations.
     */
    val isBirthYearRequired: Boolean by lazy {
        requiredFields.contains(FirstPartyDataInputField.BIRTH_YEAR)
    }

    /***
     * Validates the firstName
     */
    internal fun validateFirstName(value: String): Boolean {
        // An optional, empty name returns true without calling isValidName; in every other case
        // isValidName decides.
        return (!isFirstNameRequired && value.isEmpty()) || value.isValidName()
    }

    /***
     * Validates the lastName
     */
    internal fun validateLastFirstName(value: String): Boolean {
        return (!isLastNameRequired && value.isEmpty()) || value.isValidName()
    }

    /***
     * Validates the zipCode
     */
    internal fun validateZipCode(value: String): Boolean {
        return (!zipCodeRequired && value.isEmpty()) || value.isValidZipCode()
    }

    /***
     * Validates the gender
     */
    internal fun validateGender(value: String?): Boolean {
        // The literal "unknown" is never accepted; null is accepted only when gender is not
        // required.
        return if (isGenderRequired) {
            value != null && value != "unknown"
        } else {
            value != "unknown"
        }
    }

    /***
     * Validates the yearOfBirth
     */
    internal fun validateYearOfBirth(value: Int?): Boolean {
        // Any non-null year passes, with no range check; null passes only when the birth year is
        // optional.
        return (value != null) || !isBirthYearRequired
    }

    /***
     * Checks if a specific field is required by the configuration
     * @param field The [DataInputFieldConfiguration] to be checked
     */
    private fun isRequired(field: DataInputFieldConfiguration): Boolean {
        return shouldDisplay(field) && field.required
    }

    /***
     * Checks if a specific field must be displayed by the input flow depending on the user profile
     * @param field The [DataInputFieldConfiguration] to be checked
     */
    private fun shouldDisplay(field: DataInputFieldConfiguration): Boolean {
        // On both create-profile pages a field must be both visible and required; on the
        // complete-profile page it must be visible and still missing from the profile.
        return when (page) {
            DataInputPage.FIRST_PARTY_CREATE_PROFILE -> field.visible && field.required
            DataInputPage.THIRD_PARTY_CREATE_PROFILE -> field.visible && field.required
            DataInputPage.COMPLETE_PROFILE -> field.visible && shouldFillField(field.field)
        }
    }

    /***
     * Checks if a specific field must be filled by the user according to the user profile
     * @param field The [FirstPartyDataInputField] to be checked
     */
    private fun shouldFillField(field: FirstPartyDataInputField): Boolean {
        // Fields not matched below, such as UNKNOWN, are never offered on the complete-profile
        // page. With a null profile every matched field counts as missing, because each safe call
        // yields null.
        return when (field) {
            FirstPartyDataInputField.FIRST_NAME -> this.profile?.givenName.isNullOrBlank()
            FirstPartyDataInputField.LAST_NAME -> this.profile?.sn.isNullOrBlank()
            FirstPartyDataInputField.ZIPCODE -> this.profile?.serviceZip.isNullOrBlank()
            FirstPartyDataInputField.GENDER -> {
                // A stored "unknown" counts as unfilled, matching validateGender, which rejects
                // that value.
                this.profile?.gender.isNullOrBlank() || this.profile?.gender == "unknown"
            }
            FirstPartyDataInputField.BIRTH_YEAR -> this.profile?.birthYear == null
            else -> false
        }
    }
}
