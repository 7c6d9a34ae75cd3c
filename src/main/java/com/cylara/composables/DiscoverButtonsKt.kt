package com.cylara.composables
