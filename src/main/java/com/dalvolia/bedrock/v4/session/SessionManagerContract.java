package com.dalvolia.bedrock.v4.session;

import com.dalvolia.bedrock.v4.config.ConfigurationProperties;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;
import kotlinx.datetime.Instant;

/**
 * Adds write and invalidate operations to SessionAwareService.
 */
public interface SessionManagerContract extends SessionAwareService {
   Object getAuthToken(Continuation<? super String> $completion);

   Object getUserReadAccessToken(Continuation<? super String> $completion);

   Object getSession(Continuation $completion);

   Object storeUserSession(Function1 mutation, Continuation<? super Unit> $completion);

   Object invalidateUserSession(Continuation<? super Unit> $completion);

   Flow getAccessToken();

   Object getSessionCookie(Continuation<? super String> $completion);

   Object storeConfigProperties(ConfigurationProperties properties, Continuation<? super Unit> $completion);

   /**
    * Stores the client auth token together with its expiry instant.
    */
   void storeClientAuth(String token, Instant expiration);

   /**
    * Synchronous counterpart of invalidateUserSession.
    */
   void invalidateSession();

   void withConfigProperties(Function1 block);
}
