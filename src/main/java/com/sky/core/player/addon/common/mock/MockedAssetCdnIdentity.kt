/*
 * Identity CDN mapper for tests: given any index and CDN, it returns that same CDN object
 * unchanged.
 */
package com.sky.core.player.addon.common.mock

import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

internal object MockedAssetCdnIdentity : (Int, CommonPlayoutResponseData.Cdn) -> CommonPlayoutResponseData.Cdn {
    override fun invoke(index: Int, cdn: CommonPlayoutResponseData.Cdn): CommonPlayoutResponseData.Cdn {
        return cdn
    }
}
