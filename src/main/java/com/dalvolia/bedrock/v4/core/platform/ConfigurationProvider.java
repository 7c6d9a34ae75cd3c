/*
 * Contract for reading and replacing the current ConfigurationProperties through a getter and
 * setter pair.
 */
package com.dalvolia.bedrock.v4.core.platform;

import com.dalvolia.bedrock.v4.config.ConfigurationProperties;

public interface ConfigurationProvider {
   ConfigurationProperties getConfiguration();

   void setConfiguration(ConfigurationProperties config);
}
