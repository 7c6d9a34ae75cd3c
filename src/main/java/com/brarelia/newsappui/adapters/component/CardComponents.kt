/*
 * Top-level crash manager and build-type values, read from D.I() when this file's properties are
 * first initialized.
 */
package com.brarelia.newsappui.adapters.component

import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.MobileBuildTypeVals

val crashManager: CrashManager = D.I().crashManager
val buildTypeVals: MobileBuildTypeVals = D.I().buildTypeVals
