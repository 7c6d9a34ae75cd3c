/*
 * Declares an empty class with no constructor parameters, properties or methods.
 */
package com.cylara.composables.audiostreams.ui.components

class BackgroundParameter
