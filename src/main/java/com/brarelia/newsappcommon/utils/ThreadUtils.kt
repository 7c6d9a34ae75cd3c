package com.brarelia.newsappcommon.utils
