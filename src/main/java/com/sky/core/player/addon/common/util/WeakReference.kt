package com.sky.core.player.addon.common.util
