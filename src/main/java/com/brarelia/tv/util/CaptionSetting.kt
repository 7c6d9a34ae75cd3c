package com.brarelia.tv.util

/**
 * Posted on the event bus when the user changes a caption preference, so playing video restyles
 * its captions.
 */
class CaptionSetting
