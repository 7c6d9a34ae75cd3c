package com.cylara.composables

/** Test tags of the value-prop rows on the paywall. */
object PaywallTestTags {
    fun valueProp(index: Int) = "paywall-value-prop-$index"
}

/** Test tags of the value-prop rows on the register screen. */
object RegisterTestTags {
    fun valueProp(index: Int) = "register-value-prop-$index"
}

/** Test tags of the newsletter rows on the manage-newsletters screen. */
object ManageNewslettersTags {
    fun newsletterItem(newsletterId: String) = "manage-newsletters-item-$newsletterId"
}

/** Test tags of the saved-article rows on the profile screen. */
object SavedArticlesTestTags {
    fun articleItem(id: String) = "saved-articles-item-$id"
}

/** Test tags of the rows of the saved-articles screen. */
object ManageSavedArticlesTestTags {
    fun articleItem(id: String) = "manage-saved-articles-item-$id"
}
