package com.cylara.composables.listentab.ui.components
