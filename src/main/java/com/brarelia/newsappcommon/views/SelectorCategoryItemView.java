/*
 * Binds one category swatch to a row holding a title view and a favourite checkbox. The
 * constructor looks up both views once, and setup() writes the title and then syncs the checkbox
 * with the favourites model. It also installs a listener that writes checkbox changes back to the
 * model, resets the global section selection and notifies an optional listener.
 */
package com.brarelia.newsappcommon.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.listeners.CategorySelectorSectionListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.PlaylistType;
import com.brarelia.newsappcommon.utils.GlobalVals;

public class SelectorCategoryItemView {
    private NewsItemSwatch category;
    private View root;
    private NBCTextView title;
    private CheckBox fave;
    private Model model;
    CategorySelectorSectionListener listener;

    public SelectorCategoryItemView(View root, NewsItemSwatch category, PlaylistType playlistType) {
        this.category = category;
        this.root = root;
        model = new Model();
        findViewMembers();
    }

    public void setup() {
        setupTitle();
        setupFavorite();
    }

    public NewsItemSwatch getSwatch() {
        return category;
    }

    public void setSelected(boolean selected) {
        if (selected) {
            title.setTypeFace(NBCTextView.NBCTypeface.MS_500);
            title.setTextColor(root.getResources().getColor(R.color.tileCoverHeader));
        } else {
            title.setTypeFace(NBCTextView.NBCTypeface.MS_300);
            title.setTextColor(root.getResources().getColor(android.R.color.white));
        }
    }

    public void setFavoriteVisibility(int visibility) {
        fave.setVisibility(visibility);
    }

    /**
     * If setup() has run, toggling fires the installed listener, so the model and global selection
     * change just as they would on a tap.
     */
    public void toggleFav() {
        fave.toggle();
    }

    public void setCategorySelectorSectionListener(CategorySelectorSectionListener listener) {
        this.listener = listener;
    }

    private void findViewMembers() {
        title = (NBCTextView) root.findViewById(R.id.sectionTitle);
        fave = (CheckBox) root.findViewById(R.id.favourite);
    }

    /**
     * Looks the title up again by the same id as findViewMembers, treated only as a plain TextView
     * here.
     */
    private void setupTitle() {
        TextView title = (TextView) root.findViewById(R.id.sectionTitle);
        title.setText(category.title);
    }

    private void setupFavorite() {
        if (fave != null) {
            // Detaching first keeps the initial setChecked sync from being written back to the
            // model as if the user had changed it.
            fave.setOnCheckedChangeListener(null);
            fave.setChecked(model.getFavourites().isFavourite(category.id));
            // The callback reads the id back from the tag, so it acts on whatever id the tag holds
            // when it fires.
            fave.setTag(category.id);
            fave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        model.getFavourites().addFavorite((Integer) buttonView.getTag());
                    } else {
                        model.getFavourites().removeFavorite((Integer) buttonView.getTag());
                    }

                    // Both adding and removing move the global selection to the id derived from
                    // "cover" before the listener is told.
                    GlobalVals.selectedSectionId = DataHelpers.toNewsItemId("cover");

                    // activate the coverage section after a fave is checked or
                    // unchecked
                    if (listener != null) {
                        listener.onFavoritesChecked();
                    }
                }
            });
        }
    }
}
