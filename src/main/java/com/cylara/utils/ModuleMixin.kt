package com.cylara.utils

import com.fasterxml.jackson.annotation.JsonAutoDetect

/**
 * Jackson mix-in for the live player's config module: its settings are private fields, so they are
 * read and written field by field.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
abstract class ModuleMixin
