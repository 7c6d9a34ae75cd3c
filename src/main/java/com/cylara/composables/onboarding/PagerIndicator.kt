package com.cylara.composables.onboarding
