/*
 * A string list that behaves exactly like ArrayList, because each override below only passes the
 * call through to the superclass and adds no rule of its own.
 */
package com.cylara.features

import java.util.ArrayList

class TuneInNonCastableList : ArrayList<String>() {

    override val size: Int
        get() = super.size

    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

}
