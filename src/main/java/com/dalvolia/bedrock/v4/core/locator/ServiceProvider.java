/*
 * A single hook, doRegister, through which an implementation registers its services.
 */
package com.dalvolia.bedrock.v4.core.locator;

public interface ServiceProvider {
   void doRegister();
}
