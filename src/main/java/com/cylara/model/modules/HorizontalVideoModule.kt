package com.cylara.model.modules

/**
 * A horizontal playlist row.
 */
class HorizontalVideoModule : VideosModule()
