/*
 * Plain mutable holder pairing the chosen provider, if any, with the provider list.
 */
package com.cylara.auth

import com.calrara.streamsentrycore.model.MVPD

internal data class MvpdState(
    var selectedMvpd: MVPD? = null,
    var mvpdList: List<MVPD> = emptyList(),
)
