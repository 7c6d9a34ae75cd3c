package com.brarelia.tv.push

import android.content.Context

/**
 * Always returns false and never reads the given context.
 */
fun setupAlexa(context: Context):Boolean{
    return false
}
