package com.dalvolia.bedrock.v4.client.profile;

import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileWithOneTimeCodeForm;
import com.dalvolia.bedrock.v4.client.profile.model.PreferenceCategory;
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailForm;
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailWithCodeForm;
import com.dalvolia.bedrock.v4.client.profile.model.UpdatePreferencesData;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Profile operations; update and delete calls report success as a Boolean through the
 * continuation.
 */
public interface ProfileService {
   Object refreshEntitlements(Continuation<? super Unit> $completion);

   Object searchProfileByEmail(String email, Continuation $completion);

   Object getUserProfile(String userId, Continuation $completion);

   /**
    * Payload is an untyped Map, so field names and value types are not checked here.
    */
   Object updateProfile(Map payload, Continuation<? super Boolean> $completion);

   Object getPreferences(PreferenceCategory category, Continuation $completion);

   Object updatePreferences(UpdatePreferencesData data, Continuation<? super Boolean> $completion);

   Object updateEmail(UpdateEmailForm data, Continuation<? super Boolean> $completion);

   Object updateEmailWithCode(UpdateEmailWithCodeForm data, Continuation<? super Boolean> $completion);

   /**
    * Deletion is gated by a one-time code carried in the form.
    */
   Object deleteProfileWithOneTimeCode(DeleteProfileWithOneTimeCodeForm data, Continuation<? super Boolean> $completion);
}
