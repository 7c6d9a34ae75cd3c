package com.cylara.media

import start.MainProgramApplication

/** The program's Application as a device starts it (start/MainProgramApplication); the live-audio service is not run here. */
class MediaTestApp : MainProgramApplication()
