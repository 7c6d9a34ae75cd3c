/*
 * Contract for turning an access token string into its payload and checking that payload's expiry.
 */
package com.dalvolia.bedrock.v4.core.util;

import com.dalvolia.bedrock.v4.session.model.JWTAccessTokenPayload;

public interface InternalAccessJWTDecoder {
   JWTAccessTokenPayload decodeJwt(String token);

   boolean isExpired(JWTAccessTokenPayload payload);
}
