package com.dalvolia.bedrock.v4.session;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Read-only session view exposed to services.
 */
public interface SessionAwareService {
   Flow getSessionFlow();

   /**
    * Suspends and then yields a Flow of refresh-token values.
    */
   Object getRefreshTokenState(Continuation<? super Flow<String>> $completion);

   Object isAuthTokenExpired(Continuation<? super Boolean> $completion);

   Object getUserId(Continuation<? super String> $completion);

   Object getUser(Continuation $completion);
}
