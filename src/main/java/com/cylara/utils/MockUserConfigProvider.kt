package com.cylara.utils

/** Answers for previews: nothing submitted or skipped yet. */
object MockUserConfigProvider : UserConfigProvider {
    override fun locationSubmitted(): Boolean = false
    override fun firstNameSkipped(): Boolean = false
    override fun locationSkipped(): Boolean = false
}
