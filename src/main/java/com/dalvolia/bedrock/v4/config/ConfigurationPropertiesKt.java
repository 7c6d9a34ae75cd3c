package com.dalvolia.bedrock.v4.config;

public abstract class ConfigurationPropertiesKt {
   /**
    * Builds a fresh instance on every call, with placeholder values.
    */
   public static final ConfigurationProperties getConfigProperties() {
      return new ConfigurationProperties("", "http://server.com/", "", "");
   }
}
