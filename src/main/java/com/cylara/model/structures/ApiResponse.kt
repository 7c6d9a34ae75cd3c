package com.cylara.model.structures

/**
 * Base of the content API's page responses (fronts, search, playlists, ...).
 */
open class ApiResponse
