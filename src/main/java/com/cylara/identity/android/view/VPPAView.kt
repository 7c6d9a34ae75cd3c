/*
 * Shows a consent checkbox whose label carries a policy link, and reports interactions with it as
 * analytics click events. Nothing is wired at construction. setup stores the collaborators in
 * lateinit fields and then calls setupUI, so setup must run before any of those fields are read.
 * setupUI makes the checkbox's presence depend on the feature flag, attaches the link, and
 * forwards every checked change to identityVPPA.
 */
package com.cylara.identity.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cylara.identity.EventInterface
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.VppaViewBinding
import com.cylara.identity.android.ext.addLink
import com.cylara.identity.android.ext.setPresent
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.vppa.IdentityVPPA

class VPPAView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var dispatcher: IdentityEventDispatcher
    private lateinit var identityVPPA: IdentityVPPA
    private lateinit var eventInterface: EventInterface
    private lateinit var checkClickLocation: ClickLocation
    private lateinit var linkClickLocation: ClickLocation
    private lateinit var linksConfig: LinksConfig
    /*
      * VIEW BINDING
      */

    private val binding = VppaViewBinding.inflate(LayoutInflater.from(context), this, true)

    /*
     * INIT
     */

    private fun setupUI() =
        with(binding) {

            // The link and the listener below are wired whatever value the feature flag has.
            vppaCheckbox.setPresent(identityVPPA.isVPPAFeatureEnabled)
            // VPPA LINK
            vppaCheckbox.label.addLink(
                R.string.identity_vppa_check_text_link_text,
                linksConfig.videoPrivacyPolicy
            ) {
                // Sends a click event with the link location each time the link is tapped.
                dispatcher.sendClickEvent(linkClickLocation, eventInterface.eventName)
            }

            // VPPACheckbox
            vppaCheckbox.setOnCheckedChangeListener { _, isChecked ->
                identityVPPA.onVPPACheckChanged(isChecked)

                // Only checking is reported; unchecking still updates identityVPPA but sends no
                // event.
                if (isChecked) {
                    dispatcher.sendClickEvent(checkClickLocation, eventInterface.eventName)
                }
            }
        }

    fun setup(
        identityVPPA: IdentityVPPA,
        dispatcher: IdentityEventDispatcher,
        checkClickLocation: ClickLocation,
        linkClickLocation: ClickLocation,
        eventInterface: EventInterface,
        linksConfig: LinksConfig
    ) {

        this.dispatcher = dispatcher
        this.identityVPPA = identityVPPA
        this.checkClickLocation = checkClickLocation
        this.linkClickLocation = linkClickLocation
        this.eventInterface = eventInterface
        this.linksConfig = linksConfig
        // This must follow the assignments, because setupUI reads every lateinit field set above.
        setupUI()
    }
}
