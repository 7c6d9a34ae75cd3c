/*
 * Defines a closed set of profile-management screens as objects, each carrying a route string, a
 * display title and an analytics page name. Callers use the route strings as navigation
 * destinations and turn a route back into its screen object with from. from returns null for null
 * or unknown input.
 */
package com.cylara.composables.accounts

import com.cylara.analytics.AnalyticsPageName

sealed class ProfileManagementScreen(val route: String, val title: String, val analyticsPageName: AnalyticsPageName) {
    companion object {
        fun from(route: String?) = when (route) {
            ManageProfile.route -> ManageProfile
            UpdateFirstname.route -> UpdateFirstname
            UpdateEmail.route -> UpdateEmail
            ConfirmWithPassword.route -> ConfirmWithPassword
            ConfirmWithEmail.route -> ConfirmWithEmail
            UpdatePassword.route -> UpdatePassword
            ManageNewsLetters.route -> ManageNewsLetters
            DeleteAccount.route -> DeleteAccount
            ConfirmDeleteAccount.route -> ConfirmDeleteAccount
            VerifyDeleteAccount.route -> VerifyDeleteAccount
            CompleteDeleteAccount.route -> CompleteDeleteAccount
            else -> null
        }
    }

    data object ManageProfile : ProfileManagementScreen("manage_profile", "Personal Information", AnalyticsPageName.MANAGE_PROFILE)
    data object UpdateFirstname : ProfileManagementScreen("update_firstname", "Firstname", AnalyticsPageName.MANAGE_FIRST_NAME)
    data object UpdateEmail : ProfileManagementScreen("update_email", "Email", AnalyticsPageName.MANAGE_EMAIL)
    /**
     * The {email} placeholder is part of the stored route itself, so only this template form is
     * recognised by from.
     */
    data object ConfirmWithPassword : ProfileManagementScreen("confirm_with_password/{email}", "Confirm with Password", AnalyticsPageName.EMAIL_CONFIRM_WITH_PASSWORD)
    data object ConfirmWithEmail : ProfileManagementScreen("confirm_with_email/{email}", "Confirm with Email", AnalyticsPageName.EMAIL_CONFIRM_WITH_CODE)
    data object UpdatePassword : ProfileManagementScreen("update_password", "Password", AnalyticsPageName.MANAGE_PASSWORD)
    data object ManageNewsLetters : ProfileManagementScreen("manage_newsletters", "Manage Newsletters", AnalyticsPageName.MANAGE_NEWSLETTERS)
    data object DeleteAccount : ProfileManagementScreen("delete_account", "Delete Profile", AnalyticsPageName.DELETE_ACCOUNT)
    /**
     * The three delete steps share the title Delete Account, so a title does not identify a
     * screen; their routes and analytics page names do differ.
     */
    data object ConfirmDeleteAccount : ProfileManagementScreen("delete_account_confirm", "Delete Account", AnalyticsPageName.DELETE_ACCOUNT_WITH_CODE)
    data object VerifyDeleteAccount : ProfileManagementScreen("delete_account_verify", "Delete Account", AnalyticsPageName.DELETE_ACCOUNT_CONFIRM)
    data object CompleteDeleteAccount : ProfileManagementScreen("delete_account_complete", "Delete Account", AnalyticsPageName.DELETE_ACCOUNT_SUBMITTED)
}
