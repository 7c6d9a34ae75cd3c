package com.cylara.adapters.component

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.cylara.R
import com.cylara.model.structures.Video

/**
 * One video row of a video list: its tease image, its headline at headerSize (px), and a tap on
 * the row handed to onClick with the row's view.
 */
fun videoComponentItem(
    @LayoutRes layoutResId: Int,
    video: Video,
    onClick: (View?) -> Unit,
    headerSize: Float
): ComponentItem = ComponentItem(
    id = video.id?.hashCode()?.toLong() ?: 0L,
    order = 0L,
    layoutResId = layoutResId,
    components = listOf(
        ImageComponent(video.tease, R.drawable.fallback2_1, R.drawable.fallback2_1),
        object : TextComponent(video.headline) {
            override fun onBind(view: TextView) {
                super.onBind(view)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerSize)
            }
        },
        object : Component<View>(0, View::class.java) {
            override fun onBind(view: View) = view.setOnClickListener { onClick(it) }
            override fun onUnbind(view: View) = view.setOnClickListener(null)
        }
    )
)
