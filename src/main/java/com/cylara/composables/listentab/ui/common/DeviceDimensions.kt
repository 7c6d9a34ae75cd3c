package com.cylara.composables.listentab.ui.common

object DeviceDimensions
