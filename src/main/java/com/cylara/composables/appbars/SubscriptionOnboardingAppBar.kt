package com.cylara.composables.appbars
