/*
 * Optional color and text style values; a null field is left unapplied.
 */
package com.brarelia.newsappui.adapters.component

class TextStyle(val color: Int?, val textStyle: Int?)
