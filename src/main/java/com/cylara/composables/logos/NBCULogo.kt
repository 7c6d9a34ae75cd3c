package com.cylara.composables.logos
