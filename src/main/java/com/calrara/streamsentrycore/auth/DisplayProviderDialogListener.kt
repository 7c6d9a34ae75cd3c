/*
 * Completion listener that stores a loaded provider list, error mapping and file path into an
 * AuthManagerImpl. If a getAuthentication request is waiting, it then posts the list to that
 * request's onAuthenticationRequested on the main thread, but unlike the listener in initialize it
 * registers no requestor.
 */
package com.calrara.streamsentrycore.auth

import com.calrara.streamsentrycore.auth.MVPDListProvider.DPIMListAsync

class DisplayProviderDialogListener(private val authManager: AuthManagerImpl) :
    DPIMListAsync.CompletionListener {

    override fun onFinished(result: ArrayList<*>, adobeErrorMapping: HashMap<*, *>, filePath : String) {

        authManager.mvpdList = result // list holds values
        authManager.adobeErrorMapping = adobeErrorMapping
        authManager.filePath = filePath

        if (authManager.getAuthenticationCallback != null) {
            authManager.mainHandler.post(Runnable {
                // Checked again when the runnable runs, because the field can change between
                // posting and running.
                if (authManager.getAuthenticationCallback != null) {
                    @Suppress("UNCHECKED_CAST")
                    authManager.getAuthenticationCallback?.onAuthenticationRequested(
                        authManager.mvpdList as ArrayList<com.calrara.streamsentrycore.model.MVPD>
                    )
                }
            })
        }
    }

}
