/*
 * Holds login values: cookie, userId, accessToken and userSession can be replaced through setters,
 * while the other fields stay as constructed. Every parameter defaults to null or an empty set, so
 * an instance can start with the known values and be completed later. equals and hashCode read
 * every field, mutable ones included, so running a setter changes the hash of an instance already
 * stored in a hash-based set or map.
 */
package com.dalvolia.bedrock.v4.session

class LoginMutator constructor(
    private var cookie: String? = null,
    private var userId: String? = null,
    private val email: String? = null,
    private val platform: String? = null,
    private val firstname: String? = null,
    private val lastname: String? = null,
    private var accessToken: String? = null,
    private val isEmailVerified: Boolean? = null,
    private val appAccess: Set<NbcAppName> = emptySet(),
    private val features: Set<BedrockFeature> = emptySet(),
    private var userSession: UserSession? = null
) {

    fun getCookie(): String? {
        return this.cookie
    }

    /**
     * Passing null clears the cookie, and equals and hashCode then count it as absent.
     */
    fun setCookie(cookie: String?) {
        this.cookie = cookie
    }

    fun getUserId(): String? {
        return this.userId
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun getEmail(): String? {
        return this.email
    }

    fun getPlatform(): String? {
        return this.platform
    }

    fun getFirstname(): String? {
        return this.firstname
    }

    fun getLastname(): String? {
        return this.lastname
    }

    fun getAccessToken(): String? {
        return this.accessToken
    }

    fun setAccessToken(accessToken: String?) {
        this.accessToken = accessToken
    }

    /**
     * Returns the stored Boolean? unchanged, so null means the flag was never given, which is
     * distinct from false.
     */
    fun isEmailVerified(): Boolean? {
        return this.isEmailVerified
    }

    fun getUserSession(): UserSession? {
        return this.userSession
    }

    fun setUserSession(userSession: UserSession?) {
        this.userSession = userSession
    }

    /**
     * Checks identity first, then each field with ==, so two nulls match, strings compare by
     * content and the two sets match by their members regardless of order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LoginMutator) {
            return false
        }
        if (cookie != other.cookie) {
            return false
        }
        if (userId != other.userId) {
            return false
        }
        if (email != other.email) {
            return false
        }
        if (platform != other.platform) {
            return false
        }
        if (firstname != other.firstname) {
            return false
        }
        if (lastname != other.lastname) {
            return false
        }
        if (accessToken != other.accessToken) {
            return false
        }
        if (isEmailVerified != other.isEmailVerified) {
            return false
        }
        if (appAccess != other.appAccess) {
            return false
        }
        if (features != other.features) {
            return false
        }
        if (userSession != other.userSession) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Null fields contribute 0 and each step computes 31 * result + hash. With only userId set
        // and both sets empty, the result is userId.hashCode() times 31 to the ninth power,
        // wrapping on Int overflow.
        var result = cookie?.hashCode() ?: 0
        result = (31 * result) + (userId?.hashCode() ?: 0)
        result = (31 * result) + (email?.hashCode() ?: 0)
        result = (31 * result) + (platform?.hashCode() ?: 0)
        result = (31 * result) + (firstname?.hashCode() ?: 0)
        result = (31 * result) + (lastname?.hashCode() ?: 0)
        result = (31 * result) + (accessToken?.hashCode() ?: 0)
        result = (31 * result) + (isEmailVerified?.hashCode() ?: 0)
        result = (31 * result) + appAccess.hashCode()
        result = (31 * result) + features.hashCode()
        result = (31 * result) + (userSession?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists all eleven fields in constructor order and prints null for unset ones.
     */
    override fun toString(): String {
        return "LoginMutator(cookie=$cookie, userId=$userId, email=$email, platform=$platform, firstname=$firstname, lastname=$lastname, accessToken=$accessToken, isEmailVerified=$isEmailVerified, appAccess=$appAccess, features=$features, userSession=$userSession)"
    }
}
