/*
 * Serializable holder of four optional string maps, one per analytics provider, each readable
 * publicly but set only inside the class.
 */
package com.cylara.model.structures

import kotlinx.serialization.Serializable

@Serializable
class Analytics {

    var adobe: HashMap<String, String>? = null
        private set
    var nielsen: HashMap<String, String>? = null
        private set
    var comscore: HashMap<String, String>? = null
        private set
    var mparticle: HashMap<String, String>? = null
        private set
}
