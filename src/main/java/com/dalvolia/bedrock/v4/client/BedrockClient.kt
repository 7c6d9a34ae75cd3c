/*
 * Builds one client object that exposes token refresh, session, authentication, password,
 * newsletter, subscription, social and profile operations by Kotlin interface delegation,
 * forwarding each call to a service instance pulled from the Container service locator. Each
 * constructor default resolves its service from the Container when the client is built, and throws
 * DependencyNotRegisteredException when nothing is registered, so all eight services must be
 * registered before create is called. The constructor is private and create is internal, so code
 * outside the module cannot build a client itself.
 */
package com.dalvolia.bedrock.v4.client

import com.dalvolia.bedrock.v4.client.authentication.AuthenticationService
import com.dalvolia.bedrock.v4.client.authentication.TokenRefreshService
import com.dalvolia.bedrock.v4.client.newsletter.NewsletterService
import com.dalvolia.bedrock.v4.client.password.PasswordService
import com.dalvolia.bedrock.v4.client.profile.ProfileService
import com.dalvolia.bedrock.v4.client.social.SocialService
import com.dalvolia.bedrock.v4.client.subscriptions.SubscriptionService
import com.dalvolia.bedrock.v4.core.failure.DependencyNotRegisteredException
import com.dalvolia.bedrock.v4.core.locator.Container
import com.dalvolia.bedrock.v4.session.SessionAwareService
import com.dalvolia.bedrock.v4.session.SessionManagerContract

/**
 * A BedrockClient is a client for interfacing with the Bedrock API.
 */
public class BedrockClient
/**
 * Defaults are evaluated in parameter order, so when several services are missing, the exception
 * names the first one in this list, starting with SessionManagerContract.
 */
private constructor(
    sessionManager: SessionManagerContract =
        Container.resolve(SessionManagerContract::class)
            ?: throw DependencyNotRegisteredException(SessionManagerContract::class),
    authenticationService: AuthenticationService =
        Container.resolve(AuthenticationService::class)
            ?: throw DependencyNotRegisteredException(AuthenticationService::class),
    newsletterService: NewsletterService =
        Container.resolve(NewsletterService::class)
            ?: throw DependencyNotRegisteredException(NewsletterService::class),
    tokenRefreshService: TokenRefreshService =
        Container.resolve(TokenRefreshService::class)
            ?: throw DependencyNotRegisteredException(TokenRefreshService::class),
    passwordService: PasswordService =
        Container.resolve(PasswordService::class)
            ?: throw DependencyNotRegisteredException(PasswordService::class),
    profileService: ProfileService =
        Container.resolve(ProfileService::class)
            ?: throw DependencyNotRegisteredException(ProfileService::class),
    subscriptionService: SubscriptionService =
        Container.resolve(SubscriptionService::class)
            ?: throw DependencyNotRegisteredException(SubscriptionService::class),
    socialService: SocialService =
        Container.resolve(SocialService::class)
            ?: throw DependencyNotRegisteredException(SocialService::class),
) : BedrockClientContract,
    TokenRefreshService by tokenRefreshService,
    SessionAwareService by sessionManager,
    AuthenticationService by authenticationService,
    PasswordService by passwordService,
    NewsletterService by newsletterService,
    SubscriptionService by subscriptionService,
    SocialService by socialService,
    ProfileService by profileService {
        // Each call builds a new client and resolves every service again, so whether clients share
        // service instances depends on what the Container returns.
        public companion object {

            /**
             * Module-internal factory; every service is resolved from the [Container].
             */
            internal fun create(): BedrockClient = BedrockClient()
        }
    }
