/*
 * Renders the account toolbar buttons from an AccountStatus. The status-taking overload derives
 * the loading, registered and subscribe flags, then passes the copied state to the state-taking
 * overload, which forwards each field to ToolbarButtons.
 */
package com.cylara.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cylara.composables.subscriptions.repositories.AccountStatus

@Composable
fun AccountToolbarActions(
    status: AccountStatus,
    modifier: Modifier = Modifier,
    state: AccountToolbarState = AccountToolbarState()
) {
    // For example, SUBSCRIBER gives isLoading false, isRegisteredUser true and showSubscribeButton
    // false. UNKNOWN gives isLoading true and keeps the caller's subscribe flag. The caller's own
    // isLoading and isRegisteredUser are always replaced.
    AccountToolbarActions(
        state.copy(
            isLoading = status == AccountStatus.UNKNOWN,
            isRegisteredUser = status == AccountStatus.REGISTERED || status == AccountStatus.SUBSCRIBER,
            showSubscribeButton = state.showSubscribeButton && status != AccountStatus.SUBSCRIBER
        ),
        status,
        modifier
    )
}


@Composable
fun AccountToolbarActions(
    state: AccountToolbarState,
    status: AccountStatus,
    modifier: Modifier = Modifier
) {
    // Status is passed alongside the state.
    ToolbarButtons(
        buttonText = state.buttonText,
        isLoading = state.isLoading,
        accountStatus = status,
        showSubscribe = state.showSubscribeButton,
        showProfile = state.showProfileButton,
        onSubscribeClick = state.onSubscribeClick,
        onProfileClick = state.onProfileClick,
        modifier = modifier,
        color = state.actionIconTint
    )
}
