package com.dalvolia.bedrock.v4.core.failure;

public final class NoInternetException extends BedrockException {
   public NoInternetException() {
      // Passes the message to BedrockException; the other fields keep their defaults.
      super("No internet connection", null, "", "", "", "", "", 0, false);
   }
}
