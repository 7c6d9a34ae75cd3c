package com.cylara.activities

import androidx.activity.ComponentActivity

/** Base of the app's Compose-only activities (the TV-provider sign-in screens). */
open class BaseComponentActivity : ComponentActivity()
