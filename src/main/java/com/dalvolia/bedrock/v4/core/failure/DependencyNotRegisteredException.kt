package com.dalvolia.bedrock.v4.core.failure

import kotlin.reflect.KClass

/**
 * This exception is thrown when the Container tries to obtain an instance of the service,
 * but it was not previously registered.
 *
 * @constructor Initialize exception
 *
 * @param dependencyClass The class for which the dependency was not registered.
 *
 * In general this never should occur, because is a Missconfiguration in the Bedrock Initialization.
 */
class DependencyNotRegisteredException(
    dependencyClass: KClass<*>
) : BedrockException(
    message = "Service '${dependencyClass.simpleName}' is not registered"
)
