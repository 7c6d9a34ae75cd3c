package com.cylara.composables.audiostreams.ui.components
