package com.brarelia.tv.app

import android.app.Activity

/**
 * Base of the TV app's activities: a platform Activity, so its screens are platform fragments.
 */
abstract class TVActivity : Activity()
