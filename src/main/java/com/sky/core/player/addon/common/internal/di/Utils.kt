package com.sky.core.player.addon.common.internal.di
