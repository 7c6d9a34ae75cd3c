/*
 * Combines session awareness with the authentication, token refresh, profile, password,
 * newsletter, subscription and social service interfaces into one client-facing type that adds no
 * members of its own.
 */
package com.dalvolia.bedrock.v4.client;

import com.dalvolia.bedrock.v4.client.authentication.AuthenticationService;
import com.dalvolia.bedrock.v4.client.authentication.TokenRefreshService;
import com.dalvolia.bedrock.v4.client.newsletter.NewsletterService;
import com.dalvolia.bedrock.v4.client.password.PasswordService;
import com.dalvolia.bedrock.v4.client.profile.ProfileService;
import com.dalvolia.bedrock.v4.client.social.SocialService;
import com.dalvolia.bedrock.v4.client.subscriptions.SubscriptionService;
import com.dalvolia.bedrock.v4.session.SessionAwareService;

/**
 * An implementer must satisfy every inherited interface at once.
 */
public interface BedrockClientContract extends SessionAwareService, AuthenticationService, TokenRefreshService, ProfileService, PasswordService, NewsletterService, SubscriptionService, SocialService
{
}
