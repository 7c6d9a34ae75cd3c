package com.dalvolia.bedrock.v4.core.locator

import kotlin.reflect.KClass

/**
 * This class is an IoC used to resolve dependencies. This is a super simple implementation that allow the decoupling
 * of the inner layers and services from the basic service initialization (HttpClient, Logger, Storage)
 * At the end this is our super tiny DI for SDKs. But you can use more complex IoC Containers
 */
object Container {
    /**
     * Keyed by class, so each type holds one instance at most.
     */
    private val dependencies = mutableMapOf<KClass<*>, Any>()

    fun register(type: KClass<*>, concrete: Any) {
        // Registering the same type again replaces the earlier instance.
        dependencies[type] = concrete
    }

    fun registerProvider(provider: ServiceProvider) = provider.doRegister()

    /**
     * Returns null when the type was never registered; callers must cast the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> resolve(type: KClass<T>): T? = dependencies[type] as T?
}
