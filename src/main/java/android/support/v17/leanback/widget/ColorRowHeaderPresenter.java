/*
 * A row header presenter that colors a header's text when it is fully selected and visually
 * emphasizes one chosen group. Bound holders are indexed by header name, so setSelectedGroup can
 * animate every header currently bound and getSelectedViewHolder can find the chosen one;
 * unbinding removes a holder from the index. Emphasis is applied to the header's parent view: full
 * opacity and 1.5x scale for the chosen group, and 0.4 opacity at normal scale for the rest.
 */
package android.support.v17.leanback.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarelia.newsappcommon.views.TypefaceCache;
import com.renravel.msnbc.R;

import java.util.HashMap;
import java.util.Map;

public class ColorRowHeaderPresenter extends RowHeaderPresenter
{
    private final int selectColor;
    private String groupName;
    /**
     * Maps a header name to its currently bound holder; a later bind with the same name replaces
     * the earlier holder.
     */
    private Map<String, Presenter.ViewHolder> groupPresenterIndex = new HashMap<>();

    public ColorRowHeaderPresenter(int selectColor, int layoutResId)
    {
        super(layoutResId);
        this.selectColor = selectColor;
    }

    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        final Presenter.ViewHolder holder = super.onCreateViewHolder(parent);
        final TextView rowHeader = (TextView) holder.view.findViewById(R.id.row_header);
        if (rowHeader != null)
        {
            rowHeader.setTypeface(TypefaceCache.getDefaultTypeface(rowHeader.getContext()));
        }

        return holder;
    }

    /**
     * Only a select level of exactly 1.0 switches to the highlight color; any partial level, such
     * as 0.5 mid-transition, shows the original color.
     */
    protected void onSelectLevelChanged(final RowHeaderPresenter.ViewHolder holder)
    {
        ((TextView) holder.view)
                .setTextColor(holder.mSelectLevel == 1.0F ? selectColor : holder.mOriginalTextColor);
    }

    public void onBindViewHolder(Presenter.ViewHolder holder, Object item)
    {
        super.onBindViewHolder(holder, item);

        final View parent = (View) holder.view.getParent();
        Row row = (Row) item;
        if (row == null)
        {
            return;
        }

        HeaderItem headerItem = row.getHeaderItem();

        if (headerItem == null)
        {
            return;
        }

        final String groupName = headerItem.getName();
        groupPresenterIndex.put(groupName, holder);

        // Posted so the scale is applied after the current pass, with the pivot at the parent's
        // right edge so the header grows toward the left.
        final boolean isSelect = TextUtils.equals(groupName, this.groupName);
        parent.post(new Runnable()
        {
            @Override
            public void run()
            {
                parent.setPivotX(parent.getWidth());
                parent.setScaleX(isSelect ? 1.5f : 1.0f);
                parent.setScaleY(isSelect ? 1.5f : 1.0f);
            }
        });

        // Opacity is set one second after binding for every header: 1.0 if it is the chosen group,
        // 0.4 otherwise.
        parent.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                parent.setAlpha(TextUtils.equals(groupName, ColorRowHeaderPresenter.this.groupName) ? 1.0f : 0.4f);
            }
        }, 1000);
    }

    public void onUnbindViewHolder(Presenter.ViewHolder holder)
    {
        super.onUnbindViewHolder(holder);
        // Removes by value, because the holder's header name is not at hand here.
        groupPresenterIndex.values().remove(holder);
    }

    public void setSelectedGroup(String groupName)
    {
        this.groupName = groupName;
        for (Map.Entry<String, Presenter.ViewHolder> entry : groupPresenterIndex.entrySet())
        {
            String group = entry.getKey();

            boolean isSelect = TextUtils.equals(group, groupName);

            Presenter.ViewHolder viewHolder = entry.getValue();
            View parent = (View) viewHolder.view.getParent();

            // The pivot sits on the right edge so scaling extends leftward; all three animations
            // run together over the platform's short animation time.
            parent.setPivotX(parent.getWidth());

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(parent, "alpha", isSelect ? 1.0f : 0.4f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(parent, "scaleX", isSelect ? 1.5f : 1.0f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(parent, "scaleY", isSelect ? 1.5f : 1.0f);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimator, scaleX, scaleY);

            animatorSet.setDuration(parent.getResources().getInteger(android.R.integer.config_shortAnimTime)).start();
        }
    }

    public Presenter.ViewHolder getSelectedViewHolder()
    {
        return groupPresenterIndex.get(groupName);
    }
}
