package com.cylara.auth

import android.content.res.Resources
import com.calrara.streamsentrycore.model.MVPD

/** The provider's picker logo, in its double-size version on screens of density 2 and above. */
fun getActivationPickerImage(mvpd: MVPD): String =
    if (Resources.getSystem().displayMetrics.density >= 2f && mvpd.activationpickerImage_2x.isNotBlank()) {
        mvpd.activationpickerImage_2x
    } else {
        mvpd.activationpickerImage
    }
