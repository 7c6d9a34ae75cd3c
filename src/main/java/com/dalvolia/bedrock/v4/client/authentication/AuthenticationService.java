package com.dalvolia.bedrock.v4.client.authentication;

import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterForm;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Suspend functions compiled from Kotlin; each returns either its result or the coroutine
 * suspension marker, with the value delivered through the continuation.
 */
public interface AuthenticationService {
   Object requestOneTimeCode(String email, Continuation<? super Boolean> $completion);

   Object verifyOneTimeCode(String email, String otpCode, Continuation<? super String> $completion);

   Object registerOTPEnabled(OTPRegisterForm data, Continuation<? super Boolean> $completion);

   Object signIn(String email, String password, boolean tracked, Continuation<? super Boolean> $completion);

   Object signOut(Continuation<? super Unit> $completion);
}
