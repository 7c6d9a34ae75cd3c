package com.dalvolia.bedrock.v4.core;

import io.ktor.util.AttributeKey;

/**
 * Shared Ktor attribute keys; keys match by identity, so always use these instances.
 */
public final class AttributesKeys {
   public static final AttributesKeys INSTANCE = new AttributesKeys();
   /**
    * Marks requests that are sent as-is without the usual request handling.
    */
   private static final AttributeKey SEND_WITHOUT_REQUEST_ATTRIBUTE = new AttributeKey("send_without_request");
   /**
    * Marks requests that should have their refresh token checked before sending.
    */
   private static final AttributeKey CHECK_REFRESH_TOKEN_ATTRIBUTE = new AttributeKey("check_refresh_token");

   private AttributesKeys() {
   }

   public final AttributeKey getSEND_WITHOUT_REQUEST_ATTRIBUTE() {
      return SEND_WITHOUT_REQUEST_ATTRIBUTE;
   }

   public final AttributeKey getCHECK_REFRESH_TOKEN_ATTRIBUTE() {
      return CHECK_REFRESH_TOKEN_ATTRIBUTE;
   }
}
