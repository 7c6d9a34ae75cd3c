package com.dalvolia.bedrock.v4.client.password;

import kotlin.coroutines.Continuation;

/**
 * Password operations; each suspends and reports success as a Boolean.
 */
public interface PasswordService {
   Object forgotPassword(String email, Continuation<? super Boolean> $completion);

   Object updatePassword(String currentPassword, String newPassword, String confirmPassword, Continuation<? super Boolean> $completion);
}
