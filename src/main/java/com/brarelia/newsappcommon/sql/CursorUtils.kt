package com.brarelia.newsappcommon.sql
