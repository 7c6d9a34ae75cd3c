package com.brarelia.newsappcommon.push
