/*
 * Passes the first geocoder address, or null if none, to an AddressListener.
 */
package com.cylara.localnews

import android.location.Address

class AddressSuccessRunnable(private val listener: LocalNewsManagerImpl.AddressListener, private val addresses: List<Address>) : Runnable {
    override fun run() {
        listener.onSuccess(addresses.firstOrNull())
    }
}
