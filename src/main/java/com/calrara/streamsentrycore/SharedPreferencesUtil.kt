package com.calrara.streamsentrycore

import com.calrara.streamsentrycore.model.MVPD

/**
 * Keeps the TV provider chosen in this process so players created later are given it.
 */
object SharedPreferencesUtil {
    private var mvpd: MVPD? = null

    fun getMVPD(): MVPD? = mvpd
}
