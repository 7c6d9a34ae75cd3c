// Stand-in for the Iterate surveys SDK (not served by Maven Central): event and user properties.
package com.seldalio.iterate.model

class StringToAnyMap(vararg pairs: Pair<String, Any>) : HashMap<String, Any>(pairs.toMap())
