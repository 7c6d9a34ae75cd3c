/*
 * Checks that SharePopup lists every app the package manager resolves for a plain-text
 * ACTION_SEND. Tapping one must send the item's title and share link to that app's component and
 * save the choice in shared preferences. The popup is built on a view anchored in a real activity,
 * its onCreate is called by hand, and the list is read from its root view.
 */
package com.brarelia.newsappui.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.widget.FrameLayout
import android.widget.ListView
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.renravel.msnbc.application.NewsApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = NewsApplication::class)
class SharePopupTest {
    /**
     * Fake share target; both activityInfo and its applicationInfo carry the package, so a
     * component name of the form "pkg/name" can be formed from it.
     */
    private fun target(pkg: String, name: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { packageName = pkg; this.name = name; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
    }

    @Test
    fun sharesTheStoryTitleAndLinkWithTheChosenAppAndRemembersIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = FrameLayout(activity).also { activity.setContentView(it) }
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        // Registration order decides list order: the mail target is position 0 and the chat target
        // position 1, the one clicked below.
        shadowOf(activity.packageManager).addResolveInfoForIntent(send, target("app.mail", "app.mail.Compose"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(send, target("app.chat", "app.chat.Send"))
        val item = D.I().objectMapper.readValue("""{"id": "s1", "type": "Entry", "title": "Storm nears", "shareUrl": "https://news.example/s1"}""", NewsItem::class.java)

        val popup = SharePopup(anchor, ShareableNewsItem(item))
        popup.onCreate()
        val list = popup.root.findViewById<ListView>(R.id.listViewShareIcons)
        assertEquals(2, list.adapter.count)
        list.performItemClick(null, 1, 1)

        // The share intent may be started from the activity or from the application context, so
        // both shadow queues are tried.
        val shared = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity
        assertEquals("app.chat/app.chat.Send", shared.component!!.flattenToString())
        assertEquals("Storm nears https://news.example/s1", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("app.chat/app.chat.Send", activity.getSharedPreferences("sharedSettings", Context.MODE_PRIVATE).getString("lastShareProvider", ""))
    }
}
