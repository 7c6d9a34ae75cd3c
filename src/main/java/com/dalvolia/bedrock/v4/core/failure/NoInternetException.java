package com.dalvolia.bedrock.v4.core.failure;

public final class NoInternetException extends BedrockException {
   public NoInternetException() {
      // Passes 510 as the final argument to BedrockException along with null and default values.
      super("No internet connection", null, null, null, null, null, null, 0, false, 510, null);
   }
}
