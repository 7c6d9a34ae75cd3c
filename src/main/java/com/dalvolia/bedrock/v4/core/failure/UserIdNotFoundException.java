/*
 * Exception with the fixed message "User ID not found" and blank or zero remaining fields.
 */
package com.dalvolia.bedrock.v4.core.failure;

public final class UserIdNotFoundException extends BedrockException {
   public UserIdNotFoundException() {
      super("User ID not found", null, "", "", "", "", "", 0, false);
   }
}
