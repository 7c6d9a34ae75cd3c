package com.calrara.streamsentrycore.auth.clientless

/**
 * A registration code the user enters on the provider's activation page.
 */
class RegCodeObject
