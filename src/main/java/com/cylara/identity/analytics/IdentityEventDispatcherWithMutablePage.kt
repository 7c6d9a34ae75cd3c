package com.cylara.identity.analytics

import com.cylara.identity.mparticle.params.PageName

/** An event dispatcher whose page can change, for view models shared by several screens. */
interface IdentityEventDispatcherWithMutablePage : IdentityEventDispatcher {
    fun setPage(page: PageName)
}
