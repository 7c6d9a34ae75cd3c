/*
 * Builds the SDK's shared state from a configuration block and hands out a client. configure
 * applies the block to a ConfigBuilder kept across calls and registers a coroutine scope, session
 * manager and configuration provider in Container. It then snapshots the result into a
 * ConfigReader and checks whether the stored session matches the new base URL, client id and
 * brand. configureAndGetClient runs configure first, then registers dependencies and providers,
 * and builds and registers the HttpClient from the ConfigReader values before creating the client.
 */
package com.dalvolia.bedrock.v4.config

import com.dalvolia.bedrock.v4.Platform
import com.dalvolia.bedrock.v4.bedrockDispatcher
import com.dalvolia.bedrock.v4.client.BedrockClient
import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.HttpServiceProvider
import com.dalvolia.bedrock.v4.core.CoreServiceProvider
import com.dalvolia.bedrock.v4.core.HttpClientAuthenticator
import com.dalvolia.bedrock.v4.core.HttpClientAuthenticatorImpl
import com.dalvolia.bedrock.v4.core.HttpClientBuilder
import com.dalvolia.bedrock.v4.core.HttpClientParams
import com.dalvolia.bedrock.v4.core.failure.DependencyNotRegisteredException
import com.dalvolia.bedrock.v4.core.locator.Container
import com.dalvolia.bedrock.v4.core.platform.ConfigurationProvider
import com.dalvolia.bedrock.v4.core.platform.ConfigurationProviderImpl
import com.dalvolia.bedrock.v4.platform
import com.dalvolia.bedrock.v4.session.SessionManager
import com.dalvolia.bedrock.v4.session.SessionManagerContract
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The BedrockClientManager is responsible for managing the configuration and the BedrockClient.
 * It allows for the configuration of the logging, platform, and session manager.
 * It also allows for the retrieval of the BedrockClient instance.
 */
public object BedrockClientManager {
    /**
     * Kept for the object's lifetime, so each configure block adds to or overrides settings from
     * earlier calls rather than starting fresh.
     */
    private var config = ConfigBuilder()

    /**
     * Replaced wholesale at the end of each configure; until then it still holds the previous
     * call's values, which createSessionManager relies on.
     */
    private var configReader = ConfigReader()

    /**
     * SupervisorJob keeps one failed child coroutine, such as a session write, from cancelling the
     * others in this scope.
     */
    private val bedrockScope = CoroutineScope(SupervisorJob() + bedrockDispatcher)

    private val dependencyMap = mapOf(
        HttpClientAuthenticator::class to HttpClientAuthenticatorImpl(),
    )

    public fun configureAndGetClient(block: ConfigBuilder.() -> Unit): BedrockClientContract {
        // Must run first, because the HttpClientParams below read configReader, which only
        // configure fills in.
        configure(block)
        dependencyMap.forEach { (type, dependency) ->
            Container.register(type, dependency)
        }
        Container.registerProvider(CoreServiceProvider.INSTANCE)
        Container.registerProvider(HttpServiceProvider.INSTANCE)
        // Throws if neither registered provider supplied an HttpClientBuilder.
        val httpClient = (
            Container.resolve(HttpClientBuilder::class)
                ?: throw DependencyNotRegisteredException(HttpClientBuilder::class)
            ).build(
            HttpClientParams(
                engine = configReader.getPlatform().engine,
                enableLogging = configReader.getEnableLogging(),
                userAgent = configReader.getUserAgent(),
            ) {
                // The property is read each time the lambda is invoked, so a later configure call
                // changes the secret this client supplies.
                configReader.getClientSecret()
            },
        )
        Container.register(HttpClient::class, httpClient)
        return BedrockClient.create()
    }

    public fun configure(block: ConfigBuilder.() -> Unit) {
        config.block()
        val configProps = ConfigurationProperties(
            baseUrl = config.baseUrl,
            brand = config.brand,
            scope = config.scope,
            clientId = config.clientId,
        )
        // An explicitly configured platform takes precedence over the default platform value.
        val currentPlatform = config.platform ?: platform
        initKermit(
            isDevEnvironment = config.enableLogging,
            logWriter = currentPlatform.logWriter,
        )
        // A caller-supplied provider is reused; otherwise one is created for the platform. Either
        // way it receives the new properties and is stored back on config, so later calls keep the
        // same instance.
        val configProvider = config.configProvider
            ?: ConfigurationProviderImpl(
                platform = currentPlatform,
            )
        configProvider.configuration = configProps
        config.configProvider = configProvider
        // The internal scope is registered only when none exists, so a scope registered earlier by
        // the host stays in use.
        if (Container.resolve(CoroutineScope::class) == null) {
            Container.register(CoroutineScope::class, bedrockScope)
        }
        // Must come before configReader is reassigned, so createSessionManager can still fall back
        // to the previous call's session manager.
        val sessionManager = createSessionManager(currentPlatform)
        val configuration = configProvider.configuration
        Container.register(SessionManagerContract::class, sessionManager)
        Container.register(ConfigurationProvider::class, configProvider)
        configReader = ConfigReader(
            enableLogging = config.enableLogging,
            clientSecret = config.clientSecret,
            sessionManager = sessionManager,
            config = configuration,
            platform = currentPlatform,
            configProvider = config.configProvider,
            userAgent = config.userAgent,
            encryptSession = config.encryptSession,
        )
        // Runs after configReader is replaced, so the comparison uses the new configuration.
        validateSession()
    }

    /**
     * Invalidates the session when baseUrl, clientId or brand differs between the session
     * manager's properties and the new configuration. For example, an unchanged base URL with a
     * new brand still invalidates it. The new properties are then stored asynchronously on
     * bedrockScope, so the write may finish after configure returns.
     */
    private fun validateSession() {
        val sessionManager = configReader.getSessionManager()
        if (sessionManager != null) {
            val config = configReader.getConfig()
            sessionManager.withConfigProperties { stored ->
                listOf(
                    stored.baseUrl == config.baseUrl,
                    stored.clientId == config.clientId,
                    stored.brand == config.brand,
                ).reduce { acc, b -> acc and b }.let { isEqual ->
                    if (!isEqual) {
                        sessionManager.invalidateSession()
                    }
                }
                bedrockScope.launch {
                    sessionManager.storeConfigProperties(config)
                }
            }
        }
    }

    /**
     * Chooses, in order: a new manager over config.settings if those are set, then the manager
     * from the previous configure call, then a new one over platform-created settings. A
     * CoroutineScope registered in Container is preferred over bedrockScope.
     */
    private fun createSessionManager(platform: Platform): SessionManagerContract {
        val coroutineScope = Container.resolve(CoroutineScope::class) ?: bedrockScope
        return config.settings?.let {
            SessionManager(
                settings = it,
                scope = coroutineScope,
            )
        }
            ?: configReader.getSessionManager()
            ?: SessionManager(
                settings = platform.createSettings(),
                scope = coroutineScope,
            )
    }
}
