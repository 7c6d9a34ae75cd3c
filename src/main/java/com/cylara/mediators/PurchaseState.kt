package com.cylara.mediators

/**
 * Steps of one purchase as the [PurchaseMediator] moves it from the store to the account.
 */
sealed interface PurchaseState {
    data object Idle : PurchaseState
    data object Submitting : PurchaseState
    data object Acknowledging : PurchaseState
    data object Success : PurchaseState
    data class Error(val code: Int, val message: String) : PurchaseState
    data class BedrockException(val exception: com.dalvolia.bedrock.v4.core.failure.BedrockException) : PurchaseState
}
