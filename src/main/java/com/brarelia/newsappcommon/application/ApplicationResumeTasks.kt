package com.brarelia.newsappcommon.application

import com.brarelia.newsappcommon.injection.D

/**
 * Runs when the app comes to the foreground (its first activity starts) and stops when it goes to
 * the background: feed updates run at the normal interval while in use, stretched out otherwise.
 */
class ApplicationResumeTasks {
    fun run() {
        D.I().feedServiceAlarm.start()
    }

    fun stop() {
        D.I().feedServiceAlarm.stop()
    }
}
