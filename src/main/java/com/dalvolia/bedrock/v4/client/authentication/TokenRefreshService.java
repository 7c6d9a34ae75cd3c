package com.dalvolia.bedrock.v4.client.authentication;

import com.dalvolia.bedrock.v4.client.authentication.model.Permission;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Tracks access tokens; refreshToken suspends and yields the new token string through its
 * continuation.
 */
public interface TokenRefreshService {
   boolean isAccessTokenExpired(String accessToken);

   /**
    * Flow of access-token state; collectors observe changes rather than polling.
    */
   Flow getAccessTokenState();

   Object refreshToken(Permission permission, Continuation<? super String> $completion);
}
