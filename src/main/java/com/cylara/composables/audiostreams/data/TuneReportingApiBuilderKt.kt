package com.cylara.composables.audiostreams.data
