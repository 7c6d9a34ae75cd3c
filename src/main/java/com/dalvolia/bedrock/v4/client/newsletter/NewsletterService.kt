/*
 * Two suspending calls: one fetches the newsletter list, the other sends an update form and
 * returns a plain message response.
 */
package com.dalvolia.bedrock.v4.client.newsletter

import com.dalvolia.bedrock.v4.client.newsletter.model.GetNewslettersResponse
import com.dalvolia.bedrock.v4.client.newsletter.model.UpdateNewsletterForm
import com.dalvolia.bedrock.v4.model.MessageResponse

/**
 * Newsletter reads and updates.
 */
interface NewsletterService {
    suspend fun getNewsletters(): GetNewslettersResponse

    suspend fun updateNewsletter(form: UpdateNewsletterForm): MessageResponse
}
