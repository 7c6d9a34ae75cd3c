package com.brarelia.newsappui.web

/**
 * URI scheme, matched case-sensitively, whose requests get the widget template.
 */
val WEB_WIDGET_SCHEME = "webwidget"
