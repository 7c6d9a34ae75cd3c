package com.sky.core.player.sdk.trackselection
