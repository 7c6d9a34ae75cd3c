/*
 * Catalogue of known authentication error codes, each paired with a fixed message, plus a lookup
 * from a raw code string back to its entry. Entries fall into 3xxx, 2xxx and 1xxx groups, and each
 * entry's code string matches its constant name.
 */
package com.cylara.composables.subscriptions.repositories

/**
 * The message is private, so code outside the enum can only read code.
 */
internal enum class ErrorCode(val code: String, private val message: String) {
    AUTH_3000("AUTH_3000", "Unable to create user"),
    AUTH_3001("AUTH_3001", "Unable to get account by email."),
    AUTH_3002("AUTH_3002", "Unable to update profile by email."),
    AUTH_3003("AUTH_3003", "Unable to get profile by email and brand"),
    AUTH_3004("AUTH_3004", "Unable to change password"),
    AUTH_3005("AUTH_3005", "Unable to process submit-receipt details"),
    AUTH_3006("AUTH_3006", "Unable to process email subscription request"),
    AUTH_3999("AUTH_3999", "Need to investigate"),

    AUTH_2000("AUTH_2000", "Unable to login with the provided email and password"),
    AUTH_2001("AUTH_2001", "Recaptcha"),
    AUTH_2002("AUTH_2002", "x-auth-token value in update profile request is invalid"),
    AUTH_2003("AUTH_2003", "x-auth-token value in get profile request is invalid"),
    AUTH_2004("AUTH_2004", "Please check your user input and try again."),
    AUTH_2007("AUTH_2007", "Something wrong in the JWT token"),
    AUTH_2009("AUTH_2009", "The provided brand name is invalid"),
    AUTH_2010("AUTH_2010", "The provided brand id is invalid"),

    AUTH_1014("AUTH_1014", "Please enter a valid email address."),
    /**
     * This has the same message text as AUTH_2004, so the message alone cannot tell the two apart.
     */
    AUTH_1020("AUTH_1020", "Please check your user input and try again."),
    AUTH_1015("AUTH_1015", "User creation failed due to invalid input data."),
    AUTH_1017("AUTH_1017", "Welcome back! Try signing in instead."),
    AUTH_1011(
        "AUTH_1011",
        "Something went wrong, and we cannot process your request now. Please try again later.",
    ),
    AUTH_1032(
        "AUTH_1032",
        "We're experiencing technical difficulties and cannot complete your request now. Please try again later or contact Customer Care for assistance.",
    ),
    AUTH_1037("AUTH_1037", "User authentication is failed."),
    AUTH_1039("AUTH_1039", "Issue in resetting password"),
    AUTH_1040("AUTH_1040", "No matched profile(s) found."),
    AUTH_1041("AUTH_1041", "You have exceeded the maximum number of OTP attempts. Please try again later."),
    AUTH_1042("AUTH_1042", "Underlying service provider does not support requestOneTimeCode operation."),
    ;

    companion object {
        /**
         * Scans entries in declaration order and returns the first whose code equals the input. A
         * null, unknown or differently cased string gives null; for example, from("AUTH_1017")
         * returns AUTH_1017.
         */
        fun from(code: String?): ErrorCode? {
            return entries.find { it.code == code }
        }
    }
}
