/*
 * Each call makes a new header: the method and request fields, with a fresh UUID nonce and the
 * time in milliseconds, are signed as one string and the signature is Base64-encoded without line
 * breaks.
 */
package com.calrara.streamsentrycore.auth.clientless.servercalls

import android.util.Base64
import com.calrara.streamsentrycore.auth.clientless.ClientlessApiObject
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Authorization header of a clientless call: the request fields signed with HMAC-SHA1 under the
 * private key.
 */
class CreateHeaders {
    fun buildHeaderString(api: ClientlessApiObject?, method: String, path: String): String {
        val fields = "$method requestor_id=${api?.requestorId}, nonce=${UUID.randomUUID()}, signature_method=HMAC-SHA1, request_time=${System.currentTimeMillis()}, request_uri=$path"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec((api?.privateKey ?: "0").toByteArray(), "HmacSHA1")) }
        val signature = Base64.encodeToString(mac.doFinal(fields.toByteArray()), Base64.NO_WRAP)
        // The public key and signature are added after signing, so they are not part of the signed
        // text.
        return "$fields, public_key=${api?.publicKey}, signature=$signature"
    }
}
