package com.brarelia.newsappcommon.views;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.TextSizeEvent;
import com.brarelia.newsappcommon.interfaces.TextSizeable;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.squareup.otto.Subscribe;

/**
 * TextSizer is used to provide a centralized way to modify text. This includes requesting text size changes and applying them.
 */
public class TextSizer
{

    /**
     * Seek bar progress 0 maps to this percent, so progress 25 stores 100. The saved factor is
     * always progress plus this value.
     */
    private static final int TEXT_SIZE_MIN_PERCENT = 75;


    /**
     * Seek bar max for titles, giving a title range of 75 to 125 percent.
     */
    private static final int MAX_TITLE_FACTOR = 50;

    /**
     * Seek bar max for story text, giving a story range of 75 to 200 percent.
     */
    private static final int MAX_STORY_FACTOR = 125;

    private static SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

    /**
     * Cached title percent shared by all instances; -1 means it has not been read from prefs yet,
     * and saveSettings updates it so title views pick up the new size without another prefs read.
     */
    static float textSizeFactorTitle = -1;

    public enum TextSizerContext {
        StoryText,
        TitleText
    }

    private TextSizerContext textSizerContext;
    /**
     * Last progress seen by the listener, used for the story web view factor on save.
     */
    private int lastProgress;
    /**
     * Slide distance in pixels for show and hide; it is set by setDefaults, so it stays 0 when
     * there is no seek bar.
     */
    private float height;

    private View layoutContainer;
    private View chooserContainer;
    private View chooser;

    private SeekBar seekBar;

    /**
     * Initialize TextSizer based on its root view.
     *
     * @param layoutView The root view of TextSizer
     */
    public void init(View layoutView) {
        layoutContainer = layoutView;
        if (layoutContainer == null) {
            return;
        }

        findViews(layoutContainer);
        setupListeners();

        textSizerContext = TextSizerContext.TitleText;
        setDefaults();

        // Registering last means a context event can only arrive once views and defaults are in
        // place.
        NBCApplication.getEventBus().register(this);
    }

    public void unregisterFromEvents() {
        NBCApplication.getEventBus().unregister(this);
    }

    /**
     * Sets default values according to the current context of TextSizer.
     */
    private void setDefaults() {
        if (seekBar != null) {
            // Stays 0 only if the switch matches no case, which would put progress at -75.
            int textSizeFactor = 0;
            switch (textSizerContext) {
                case StoryText:
                    textSizeFactor = prefs.getInt("textSizeFactorStory", 100);
                    seekBar.setMax(MAX_STORY_FACTOR);
                    break;
                case TitleText:
                    textSizeFactor = prefs.getInt("textSizeFactorTitle", 100);
                    seekBar.setMax(MAX_TITLE_FACTOR);
                    break;
            }
            // Read here so that show and hide slide by the same distance the layout reserves.
            height = seekBar.getResources().getDimension(R.dimen.text_sizer_height);
            // A stored 100 gives progress 25; stored values below 75 go negative.
            seekBar.setProgress(textSizeFactor - TEXT_SIZE_MIN_PERCENT);
        }

        if (chooser != null) {
            // Stretches the chooser to the full device width each time defaults are applied.
            chooser.getLayoutParams().width = GlobalVals.deviceWidth;
        }
    }

    /**
     * Find views accordingly
     */
    private void findViews(View layout) {
        chooser = layout.findViewById(R.id.chooser);
        chooserContainer = layout.findViewById(R.id.chooserContainer);
        seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
    }

    /**
     * Changes TextSizer context and calls {@link #setDefaults()} to set the records as required.
     *
     * @param ctx context of TextSizer
     */
    @Subscribe
    public void onChangeTextSizerContext(TextSizerContext ctx) {
        // Posting a TextSizerContext on the bus switches which pref and which range the bar edits.
        textSizerContext = ctx;
        setDefaults();
    }

    /**
     * Setup appropriate listeners to different views of TextSizer.
     */
    private void setupListeners() {
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    saveSettings();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Every change, including programmatic setProgress from setDefaults, posts a
                    // live size event; nothing is saved until touch stops or the sizer hides.
                    lastProgress = progress;
                    TextSizeEvent textSize = new TextSizeEvent();
                    textSize.textSizerContext = (textSizerContext);
                    textSize.factor = progress + TEXT_SIZE_MIN_PERCENT;
                    NBCApplication.getEventBus().post(textSize);
                }
            });
        }

        if (layoutContainer != null) {
            layoutContainer.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hide();
                    saveSettings();
                    return true;
                }
            });
        }
        if (chooserContainer != null) {
            // Consumes touches on the chooser so they do not reach the outer container and close
            // it.
            chooserContainer.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * @return Stored user title size factor.
     */
    private static float getUserTextSizeTitle() {
        if (textSizeFactorTitle == -1) {
            textSizeFactorTitle = prefs.getInt("textSizeFactorTitle", 100);
        }

        return textSizeFactorTitle;
    }

    /**
     * Save the text size factor to app preference.
     */
    private void saveSettings() {
        // Uses the current bar progress. The story branch instead passes lastProgress, which can
        // differ if the bar was reset without a change callback.
        int percent = seekBar.getProgress() + TEXT_SIZE_MIN_PERCENT;
        String key = "textSizeFactorStory";

        switch (textSizerContext) {
            case StoryText:
                key = "textSizeFactorStory";
                // Story size is pushed to web views straight away. Title size is only cached here
                // and is applied as title views register.
                WebViewFactory.applyWebViewTextSizeFactor(lastProgress + TEXT_SIZE_MIN_PERCENT);
                break;
            case TitleText:
                key = "textSizeFactorTitle";
                textSizeFactorTitle = percent;
                break;
        }
        // commit writes synchronously on the calling thread.
        prefs.edit().putInt(key, percent).commit();
    }

    /**
     * Shows TextSizer if it is hidden, hides it otherwise.
     */
    public void toggle() {
        if (layoutContainer != null) {
            if (layoutContainer.getVisibility() != View.VISIBLE) {
                show();
            } else {
                hide();
            }
        }
    }

    /**
     * Shows TextSizer for the current context. Basically makes layoutContainer to visible.
     */
    public void show() {
        if (chooserContainer != null) {
            // Show requires chooserContainer but dereferences layoutContainer without checking it.
            layoutContainer.setVisibility(View.VISIBLE);

            // Slides the chooser up from one sizer height below its place, over 500 ms.
            TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
            anim.setDuration(500);

            chooserContainer.setVisibility(View.VISIBLE);
            chooserContainer.startAnimation(anim);
        }
    }

    /**
     * Hides TextSizer for the current context. Basically makes layoutContainer tp invisible.
     */
    public void hide() {
        if (layoutContainer != null) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the outer container is hidden at animation end, so the slide-out stays
                    // visible until then.
                    layoutContainer.setVisibility(View.INVISIBLE);
                    chooserContainer.clearAnimation();

                    saveSettings();
                }
            });

            // The chooser is marked invisible before it animates, so isShown reports false as soon
            // as hide starts.
            chooserContainer.setVisibility(View.INVISIBLE);
            chooserContainer.startAnimation(anim);
        }
    }

    /**
     * Checks whether TextSizer is set to visible.
     *
     * @return True if TextSizer is set to visible, false otherwise.
     */
    public boolean isShown() {
        return ((this.chooserContainer != null && this.chooserContainer.getVisibility() == View.VISIBLE));
    }

    /**
     * Sets text size of a view from stored user title size.
     *
     * @param title title view
     */
    private static void setUserTitleSize(TextView title, TextView bigText) {
        float userSize = getUserTextSizeTitle();
        float size;

        if (title != null && title instanceof TextSizeable) {
            // The default size is scaled by the user percent: a default of 40 px at 125 percent
            // gives 50 px.
            size = (((TextSizeable) title).getDefaultTextSize() * (userSize / 100));
            // Skips setTextSize when the size is already right, avoiding a needless relayout.
            if (title.getTextSize() != size) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }

        if (bigText != null && bigText instanceof TextSizeable) {
            size = (((TextSizeable) bigText).getDefaultTextSize() * (userSize / 100));
            if (bigText.getTextSize() != size) {
                bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    /**
     * Register TextViews so that they can be registered to receive and set correct sizes.
     *
     * @param title   The TextView containing a title
     * @param bigText The TextView containing a big text
     */
    public static void registerTitleTextSizeChange(TextView title, TextView bigText) {
        if (title != null) {
            // Tags the view as size-changeable so other code can find views that react to text
            // size changes.
            title.setTag(R.id.tagId_textSizeChangeable, true);
        }
        if (bigText != null) {
            bigText.setTag(R.id.tagId_textSizeChangeable, true);
        }
        // Ensure that the initial text size is set
        setUserTitleSize(title, bigText);
    }
}
