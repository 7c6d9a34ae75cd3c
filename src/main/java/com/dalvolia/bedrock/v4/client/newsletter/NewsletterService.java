package com.dalvolia.bedrock.v4.client.newsletter;

import com.dalvolia.bedrock.v4.client.newsletter.model.UpdateNewsletterForm;

import kotlin.coroutines.Continuation;

/**
 * Newsletter reads and updates; updateNewsletter reports success as a Boolean.
 */
public interface NewsletterService {
   Object getNewsletters(Continuation $completion);

   Object updateNewsletter(UpdateNewsletterForm data, Continuation<? super Boolean> $completion);
}
