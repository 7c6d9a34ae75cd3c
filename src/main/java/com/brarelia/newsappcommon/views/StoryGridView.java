/*
 * Binds one news item's swatch to a grid cell view. The constructor looks up the child views once,
 * and `setup()` then fills in the title, the type icons and either an image block or a text-only
 * block, tags the cell, and wires up a long press and the sliding drawer. `isExpanded` is shared
 * by the long-press handler and the drawer listeners. A long press opens or closes the drawer
 * depending on the flag. The open listener sets the flag and installs a touch listener that closes
 * the drawer on the next press, and the close listener clears both. `setup()` relies on the fields
 * that the constructor filled, so it must run after construction.
 */
package com.brarelia.newsappcommon.views;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;

public class StoryGridView {
    private View view;
    private TextView title;
    private TextView bigText;
    public SlidingDrawer drawer;
    public ViewGroup drawerButtons;
    private RelativeLayout gridImageLayout;
    private NewsItemSwatch newsItemSwatch;
    private Thumbnail image;
    /**
     * Set only by the drawer's open and close listeners, so it changes when an animation finishes,
     * not when `expandDrawer` or `shrinkDrawer` is called.
     */
    public boolean isExpanded = false;
    private ImageView typeIconSmall;
    private ImageView typeIconLarge;
    private ImageView handleImage;
    /**
     * Layout id the cell was inflated from; `setBlockContent` uses it to pick the target image
     * size and whether a fade-in is applied.
     */
    private int resourceId;
    private ViewGroup gridItemTitleLayout;

    public StoryGridView(View view, int resourceId, NewsItemSwatch newsItemSwatch) {
        this.view = view;
        this.newsItemSwatch = newsItemSwatch;
        this.resourceId = resourceId;
        // Must be created before `findViewMembers`, which attaches the thumbnail view to this
        // wrapper.
        image = new ImageViewThumbnail();
        findViewMembers();
        TextSizer.registerTitleTextSizeChange(title, bigText);
    }


    public void setup() {
        Resources res = view.getContext().getResources();
        setTitle();
        setTypeIcon();
        setBlockContent(res);
        setTags();
        setLongPress();
        setupDrawer();
    }

    private void setTags() {
        // Stores the item's id and type on the cell under the `R.id.videoView` and `R.id.webView`
        // keys; any code reading them back must use the same keys.
        view.setTag(R.id.videoView, newsItemSwatch.id);
        view.setTag(R.id.webView, newsItemSwatch.type);
    }

    private void setLongPress() {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Toggles on the current flag. Returning true consumes the long press, so it is
                // not also handled as a click.
                if(!isExpanded) {
                    expandDrawer();
                } else {
                    shrinkDrawer();
                }
                return true;
            }
        });
    }

    private void setBlockContent(Resources res) {
        if(image != null) {
            String imageUrl = newsItemSwatch.mainArtUrl;

            // The image block is chosen for callouts, or for any item with a non-empty art URL.
            // For example, a callout with an empty URL still takes this branch but gets a fixed
            // drawable instead of a network load; every other item falls to the text-only branch
            // below.
            if(newsItemSwatch.isCallout() || !TextUtils.isEmpty(imageUrl)) {
                if(image.getView() != null)
                    image.getView().setVisibility(View.VISIBLE);
                if(gridImageLayout != null)
                    gridImageLayout.setVisibility(View.VISIBLE);
                if(bigText != null) {
                    // `INVISIBLE` rather than `GONE` keeps `bigText`'s layout space; the callout
                    // case below makes it visible again.
                    bigText.setVisibility(View.INVISIBLE);
                }
                if(title != null) {
                    title.setVisibility(View.VISIBLE);
                }
                if(gridItemTitleLayout != null) {
                    gridItemTitleLayout.setVisibility(View.VISIBLE);
                }

                // Only a thumbnail that is an `NBCImageView` and currently uses `CENTER` is
                // switched to `MATRIX`; every other thumbnail keeps its scale type.
                if(image.getScaleType() == ImageView.ScaleType.CENTER && image instanceof NBCImageView) {
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                }

                // A callout draws its title in `bigText` over the large callout background and
                // hides the normal title. The thumbnail gets the medium callout drawable, so
                // nothing is loaded from the URL.
                if(newsItemSwatch.isCallout()) {
                    if(bigText != null) {
                        bigText.setVisibility(View.VISIBLE);
                        bigText.setTextColor(bigText.getResources().getColor(android.R.color.white));
                        bigText.setText(newsItemSwatch.title);
                        bigText.setBackgroundDrawable(bigText.getResources().getDrawable(R.drawable.callout_base_large));
                        if(title != null) {
                            title.setVisibility(View.GONE);
                        }
                    }
                    image.setDrawable(
                            bigText.getResources().getDrawable(R.drawable.callout_base_medium));
                } else {
                    NBCImageLoader.ImageLoaderOptions options = 
                            NBCImageLoader.ImageLoaderOptions.getDefaultOptions();
                    
                    // Default loader options are tuned per layout. For example, the
                    // `cell_standard` layout gets the `tile_fade_in` animation and the medium
                    // tablet tile size, while any other layout id gets the large size and no
                    // animation set here.
                    if(this.resourceId == R.layout.cell_standard) {
                        Animation animation =
                                AnimationUtils.loadAnimation(title.getContext(),
                                        R.anim.tile_fade_in);
                            options.setDisplayInAnimation(animation);
                        options.setTargetImageSize(TileView.TileSize.tabletTileMedium.toString());
                    } else {
                        options.setTargetImageSize(TileView.TileSize.tabletTileLarge.toString());
                    }
                    NBCImageLoader.getInstance().displayImage(imageUrl, image, options);
                }
            } else {
                // Text-only cell: the image and the title row collapse, and `bigText` carries the
                // title. The separate title is hidden only when `bigText` exists to replace it.
                if(image.getView() != null)
                    image.getView().setVisibility(View.GONE);
                if(gridImageLayout != null)
                    gridImageLayout.setVisibility(View.GONE);
                if(gridItemTitleLayout != null) {
                    gridItemTitleLayout.setVisibility(View.GONE);
                }
                if(bigText != null) {
                    bigText.setVisibility(View.VISIBLE);
                    bigText.setText(newsItemSwatch.title);
                    if(title != null) {
                        title.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setTitle() {
        if(title != null) {
            title.setText(newsItemSwatch.title);
        }
    }


    private void setTypeIcon() {

        // Small icon: a play or slideshow drawable by type, otherwise the drawable is cleared.
        if(typeIconSmall != null) {
            if (newsItemSwatch.type == NewsItemType.video) {
                typeIconSmall.setImageResource(R.drawable.icon_play20);
            } else if (newsItemSwatch.type == NewsItemType.slideshow) {
                typeIconSmall.setImageResource(R.drawable.icon_slideshow20);
            } else {
                typeIconSmall.setImageDrawable(null);
            }
        }

        // The large icon also changes visibility; other types use `GONE` so the icon takes no
        // space.
        if(typeIconLarge != null) {
            if (newsItemSwatch.type == NewsItemType.video) {
                typeIconLarge.setImageResource(R.drawable.icon_play42);
                typeIconLarge.setVisibility(View.VISIBLE);
            } else if (newsItemSwatch.type == NewsItemType.slideshow) {
                typeIconLarge.setImageResource(R.drawable.icon_slideshow42);
                typeIconLarge.setVisibility(View.VISIBLE);
            } else {
                typeIconLarge.setImageDrawable(null);
                typeIconLarge.setVisibility(View.GONE);
            }
        }
    }

    private void setupDrawer() {
        if(drawer != null) {
            // Starts every bound cell with the drawer shut. The listeners below are attached after
            // this call, so on the first `setup` this close does not run them.
            drawer.close();

            drawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
                // Dragging shows the handle and the end of a drag hides it. The open listener
                // re-shows it, so after a drag that opens the drawer the handle stays visible.
                @Override
                public void onScrollEnded() {
                    hideDrawerHandle();
                }

                @Override
                public void onScrollStarted() {
                    showDrawerHandle();
                }
            });
            drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    isExpanded = true;
                    showDrawerHandle();
                    // While the drawer is open, a press anywhere on the cell closes it and is
                    // consumed. Other touch actions return false and pass through.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent e) {
                            if(e.getAction() == MotionEvent.ACTION_DOWN) {
                                shrinkDrawer();
                                return true;
                            }
                            return false;
                        }

                    });
                }
            });
            drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    isExpanded = false;
                    hideDrawerHandle();
                    // Removing the touch listener lets the cell receive normal touches again.
                    view.setOnTouchListener(null);
                }
            });
        }

        if(drawerButtons != null) {
            // The share buttons are built on the drawer's content group; the `ShareView` instance
            // is not kept.
            new ShareView(drawerButtons, newsItemSwatch);
        }
    }

    private void showDrawerHandle() {
        // Clears any running fade first. The fade-in then starts only if the handle is not already
        // visible, so repeated scroll and open events do not restart it.
        handleImage.clearAnimation();
        if(handleImage.getVisibility() != View.VISIBLE) {
            handleImage.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(handleImage.getContext(), R.anim.quick_fade_in);
            handleImage.startAnimation(animation);
        }
    }

    private void hideDrawerHandle() {
        handleImage.clearAnimation();
        // Hiding is deferred to the end of the fade-out, so the handle stays visible while fading.
        // `INVISIBLE` keeps its layout space afterwards.
        if(handleImage.getVisibility() != View.INVISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(handleImage.getContext(), R.anim.quick_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handleImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationStart(Animation animation) {}

            });
            handleImage.startAnimation(animation);
        }
    }

    public void expandDrawer() {
        if(drawer != null) {
            drawer.animateOpen();
        }
    }

    /**
     * Returns whether the drawer was open when the close began, and false when there is no drawer.
     * For example, on an already closed drawer it returns false but still calls `animateClose`.
     */
    public boolean shrinkDrawer() {
        boolean result = false;
        if(drawer != null) {
            result = drawer.isOpened();
            drawer.animateClose();
        }
        return result;
    }

    public View getView() {
        return view;
    }

    public View getDrawer() {
        return drawer;
    }

    public void clearView() {
    }

    /**
     * Any lookup can return null when the inflated layout lacks that id, which is why the setup
     * steps check most views before use.
     */
    private void findViewMembers() {
        title = (TextView) view.findViewById(R.id.gridItemTitle);
        typeIconSmall = (ImageView) view.findViewById(R.id.gridItemTypeIconSmall);
        typeIconLarge = (ImageView) view.findViewById(R.id.gridItemTypeIconLarge);
        // The thumbnail is held only inside the wrapper; later code reaches it through
        // `image.getView()`.
        image.setView(view.findViewById(R.id.gridItemThumbnail));
        bigText = (TextView) view.findViewById(R.id.gridItemBigText);
        drawer = (SlidingDrawer) view.findViewById(R.id.drawer);
        drawerButtons = (ViewGroup) view.findViewById(R.id.content);
        handleImage = (ImageView) view.findViewById(R.id.handleImage);
        gridItemTitleLayout = (ViewGroup) view.findViewById(R.id.gridItemTitleLayout);
    }


}
