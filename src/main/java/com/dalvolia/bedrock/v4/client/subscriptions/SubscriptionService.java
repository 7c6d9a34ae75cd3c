package com.dalvolia.bedrock.v4.client.subscriptions;

import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceipt;
import com.dalvolia.bedrock.v4.core.failure.DependencyNotRegisteredException;

import kotlin.coroutines.Continuation;

/**
 * Subscription calls; results arrive through the continuation.
 */
public interface SubscriptionService {
   /**
    * May throw DependencyNotRegisteredException when a required service is absent from the
    * locator.
    */
   Object postPaymentReceipt(PostPaymentReceipt receipt, boolean autoRenew, Continuation<? super Boolean> $completion) throws DependencyNotRegisteredException;

   Object getUserSubscriptions(Continuation $completion);
}
