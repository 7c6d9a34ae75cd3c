package com.dalvolia.bedrock.v4.client.social;

import com.dalvolia.bedrock.v4.client.social.model.SocialSignInRequestData;

import kotlin.coroutines.Continuation;

/**
 * Social sign-in; success is reported as a Boolean.
 */
public interface SocialService {
   Object socialSignInForClient(SocialSignInRequestData data, Continuation<? super Boolean> $completion);
}
