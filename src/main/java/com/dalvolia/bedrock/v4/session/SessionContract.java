package com.dalvolia.bedrock.v4.session;

import com.dalvolia.bedrock.v4.config.ConfigurationProperties;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;
import kotlinx.datetime.Instant;

/**
 * Session operations; mutations come in a suspending and a non-suspending form.
 */
public interface SessionContract {
   Object getUser(Continuation $completion);

   Object getUserId(Continuation<? super String> $completion);

   Object getUserReadAccessToken(Continuation<? super String> $completion);

   Object getCookie(Continuation<? super String> $completion);

   /**
    * The suffixed name comes from a Kotlin inline-class return type, so the continuation result is
    * wrapped.
    */
   Object getRefreshTokenState_IoAF18A(Continuation $completion);

   Flow getAccessToken();

   Flow getSessionFlow();

   Object storeConfigProperties(ConfigurationProperties properties, Continuation<? super Unit> $completion);

   Object getAuthToken(Continuation<? super String> $completion);

   Object getAuthTokenExp(Continuation<? super Instant> $completion);

   Object getUserSession(Continuation $completion);

   /**
    * The suspending form applies the mutation before resuming; prefer it when the caller depends
    * on the result.
    */
   Object mutateSessionSuspend(Function1 mutation, Continuation<? super Unit> $completion);

   /**
    * The non-suspending form returns without waiting for the mutation to finish.
    */
   void mutateSession(Function1 mutation);

   void invalidate();

   Object logoutUser(Continuation<? super Unit> $completion);

   /**
    * The block receives the stored configuration properties.
    */
   void withConfigProperties(Function1 block);
}
