/*
 * An abstract RelativeLayout that inflates a layout given by resource id and lines up four
 * horizontal NBCTwoWayView rows: top, middle and bottom content rows, and a master row of dummy
 * tiles. Scroll callbacks from the master row measure how far its first child moved. That distance
 * is scaled by a per-row ratio of cell widths, and each other row is scrolled by the result. A
 * header "updated" view follows the bottom row's first cell. Its label shows a loading text while
 * ModelLoader runs and otherwise refreshes from Model every five seconds on a Handler loop, which
 * the host starts and stops through onResume, onPause, onLoadBegin and onLoadComplete.
 */
package com.brarelia.newsappcommon.views.covercontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappcommon.views.TwoWayView;

import java.util.concurrent.TimeUnit;

public abstract class SynchronizedView extends RelativeLayout {

  protected NBCTwoWayView topTwoWayView;
  protected NBCTwoWayView middleTwoWayView;
  protected NBCTwoWayView bottomTwoWayView;
  /**
   * Gets the endless MasterScrollAdapter; its scroll events drive the other three rows.
   */
  protected NBCTwoWayView masterTwoWayView;

  /**
   * May be null when the layout lacks these ids, and every use checks for that.
   */
  protected View updated;
  protected TextView updatedLabel;

  /**
   * Holds the last master left edge and the fractional-pixel carry between callbacks.
   */
  private MasterScrollListener masterScroller = new MasterScrollListener();
  private boolean factorsCalculated;
  protected int resId;

  protected GestureDetector gestureDetector;
  /**
   * -1 means not measured yet; getCellMesauredWidth fills each one on first use.
   */
  private float measuredBottomCell = -1;
  private float measuredMasterCell = -1;
  private float measuredTopCell = -1;
  private float measuredMidCell = -1;
  /**
   * The label width plus spacing, used as the negative left margin for the header once the bottom
   * row has scrolled past position 0.
   */
  protected float bottomTwoWayFirstChildWidth = -1;

  /**
   * Pixels each row scrolls per master pixel; calculatefactors sets these before any row is
   * scrolled.
   */
  private float topFactor = 1f;
  private float midFactor;
  private float bottomfactor;

  /**
   * Every constructor calls init after the superclass constructor, so the layout is inflated
   * during construction.
   */
  public SynchronizedView(Context context, int resId, AttributeSet attrs) {

    super(context, attrs);
    init(context, resId);
  }

  public SynchronizedView(Context context, int resId) {

    super(context);
    init(context, resId);
  }

  public SynchronizedView(Context context, AttributeSet attrs, int resId) {

    super(context, attrs);
    init(context, resId);
  }

  public SynchronizedView(Context context, AttributeSet attrs, int resId, int defStyle) {

    super(context, attrs, defStyle);
    init(context, resId);
  }

  /**
   * While a load is running, only the loading text is shown, and onLoadComplete later starts the
   * refresh loop.
   */
  public void onResume() {

    if (ModelLoader.isExecuting()) {

      if (updatedLabel != null) {
        updatedLabel.setText(NBCApplication.getInstance().getString(R.string.loading));
      }

    } else {
      handler.post(updateDateLabel);
    }
  }

  public void onPause() {

    handler.removeCallbacks(updateDateLabel);
  }

  /**
   * Stops the refresh so a timestamp cannot overwrite the loading text mid-load.
   */
  public void onLoadBegin() {

    handler.removeCallbacks(updateDateLabel);

    if (updatedLabel != null) {
      updatedLabel.setText(NBCApplication.getInstance().getString(R.string.loading));
    }

  }

  public void onLoadComplete() {

    handler.post(updateDateLabel);
  }

  public abstract void onNextSectionNotify(String label);

  public abstract void onNextSectionLoad();

  /**
   * Handler() binds to the Looper of the thread that builds the view, so the label updates run on
   * that thread.
   */
  private Handler handler = new Handler();
  private Runnable updateDateLabel = new Runnable() {
    @Override public void run() {
      updateUpdatedLabel();
    }
  };

  /**
   * resId must be stored before inflateLayout reads it, and the views must be found before
   * setupListeners dereferences them. Because this runs inside the superclass constructor,
   * subclass overrides run before subclass field initializers.
   */
  protected void init(Context context, int resId) {
    this.resId = resId;
    inflateLayout(context);
    findViews();
    setupListeners();
  }

  protected void inflateLayout(Context context) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Passing this as root attaches the inflated children directly under this layout.
    inflater.inflate(resId, this);
  }

  @SuppressLint("NewApi")
  private void setupListeners() {
    masterTwoWayView.setAdapter(new MasterScrollAdapter());
    masterTwoWayView.setOnScrollListener(masterScroller);
    // Start in the middle of the endless adapter so it can scroll both ways
    masterTwoWayView.setSelection(Integer.MAX_VALUE / 2);

    topTwoWayView.setMasterView(masterTwoWayView);
    middleTwoWayView.setMasterView(masterTwoWayView);
    bottomTwoWayView.setMasterView(masterTwoWayView);
  }

  protected void findViews() {
    topTwoWayView = (NBCTwoWayView) findViewById(R.id.twoWayTop);
    middleTwoWayView = (NBCTwoWayView) findViewById(R.id.twoWayMiddle);
    bottomTwoWayView = (NBCTwoWayView) findViewById(R.id.twoWayBottom);
    // The layout must provide all four row ids as NBCTwoWayView, or the casts or setupListeners
    // fail.
    masterTwoWayView = (NBCTwoWayView) findViewById(R.id.twoWayMater);
    updated = findViewById(R.id.headerUpdated);
    updatedLabel = (TextView) findViewById(R.id.headerUpdatedLabel);
  }

  /**
   * A lastUpdate of 0 leaves the text unchanged. The method always reposts itself 5000 ms later,
   * even when the views are absent, so only removeCallbacks ends the loop.
   */
  private void updateUpdatedLabel() {

    if ((updated != null) && (updatedLabel != null)) {
      long lastUpdate = Model.getLastUpdate();
      if (lastUpdate != 0) {
        String dateString = NBCDateUtils.getLastUpdatedString(lastUpdate);
        updatedLabel.setText(dateString);
      }
    }

    handler.postDelayed(updateDateLabel, TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS));
  }

  /**
   * Reports Integer.MAX_VALUE items of one dummy tile, reusing convertView, so the master can
   * scroll in both directions from its middle start.
   */
  class MasterScrollAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return (convertView == null) ? LayoutInflater.from(parent.getContext())
              .inflate(R.layout.cover_tile_large_dummy, parent, false) : convertView;
    }
  }

  /**
   * Returns the tile dimension plus tile spacing, cached per row, or 0 for any other view. Top and
   * master use the same dimension, so topFactor comes out as 1.
   */
  protected float getCellMesauredWidth(NBCTwoWayView child) {
    float tileWidth = 0;

    float separatorWidth = getResources().getDimension(R.dimen.tile_spacing);

    if (child == topTwoWayView) {
      if (measuredTopCell == -1) {
        measuredTopCell = getResources().getDimension(R.dimen.tile_large_block_width) + separatorWidth;
      }
      tileWidth = measuredTopCell;

    } else if (child == middleTwoWayView) {
      if (measuredMidCell == -1) {
        measuredMidCell = getResources().getDimension(R.dimen.tile_med_block_size) + separatorWidth;
      }
      tileWidth = measuredMidCell;

    } else if (child == bottomTwoWayView) {

      if (measuredBottomCell == -1) {
        measuredBottomCell = getResources().getDimension(R.dimen.tile_small_block_width) + separatorWidth;
      }

      if (bottomTwoWayFirstChildWidth == -1) {
        bottomTwoWayFirstChildWidth = getResources().getDimension(R.dimen.section_label_width) + separatorWidth;
      }
      tileWidth = measuredBottomCell;

    } else if (child == masterTwoWayView) {
      if (measuredMasterCell == -1) {
        measuredMasterCell = getResources().getDimension(R.dimen.tile_large_block_width) + separatorWidth;
      }

      tileWidth = measuredMasterCell;
    }

    return tileWidth;

  }

  /**
   * Each factor is the row's step width divided by the master cell width. For example, with a
   * master cell of 310 px, a middle extent of 2 and a middle cell of 160 px, midFactor is 320/310,
   * about 1.03. The middle and bottom adapters must be CoverDataAdapter instances.
   */
  protected void calculatefactors(boolean force) {

    if (force || !factorsCalculated) {

      float masterwidth = getCellMesauredWidth(masterTwoWayView);
      float topWidth = getCellMesauredWidth(topTwoWayView);
      float middleWidth = ((CoverDataAdapter) middleTwoWayView.getAdapter()).getCellIndexExtent() *
              getCellMesauredWidth(middleTwoWayView);
      float bottomWidth = ((CoverDataAdapter) bottomTwoWayView.getAdapter()).getCellIndexExtent() *
              getCellMesauredWidth(bottomTwoWayView);

      topFactor = topWidth / masterwidth;
      midFactor = middleWidth / masterwidth;
      bottomfactor = bottomWidth / masterwidth;

      factorsCalculated = true;

    }
  }

  class MasterScrollListener implements TwoWayView.OnScrollListener {

    /**
     * Starts at 0, so the first callback's distance is the negated left edge of child 0.
     */
    private float lastMasterLeft;
    float middleAccumulation = 0;
    float bottomAccumulation = 0;

    @Override
    public void onScrollStateChanged(TwoWayView view, int scrollState) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onScroll(TwoWayView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      if (visibleItemCount != 0) {
        calculatefactors(false);

        float masterDistance = 0;

        // Positive when child 0 moved left. When child 0 becomes a different item its left edge
        // jumps, and the scroll methods discard such large steps.
        if (v.getChildAt(0) != null) {

          float childPosition = v.getChildAt(0).getLeft();
          masterDistance = lastMasterLeft - childPosition;
          lastMasterLeft = childPosition;
        }

        // Skips the row that raised the event, so it is not scrolled a second time by its own
        // motion.
        if (v != topTwoWayView) {
          scrollTop(masterDistance);
        }

        if (v != middleTwoWayView) {
          scrollMiddle(masterDistance);
        }

        if (v != bottomTwoWayView) {
          scrollBottom(masterDistance);
        }

        // While position 0 of the bottom row is showing, the header's left margin tracks that
        // child's left edge.
        if ((bottomTwoWayView != null) && (bottomTwoWayView.getFirstVisiblePosition() == 0) &&
                (updated != null)) {

          RelativeLayout.LayoutParams categoryLabelLayout = (LayoutParams) updated.getLayoutParams();
          updated.requestLayout();
          if ((bottomTwoWayView.getChildAt(0) != null) && (categoryLabelLayout != null)) {
            categoryLabelLayout.leftMargin = bottomTwoWayView.getChildAt(0)
                    .getLeft();
            updated.setLayoutParams(categoryLabelLayout);
          }

        } else {

          if (updated != null) {

            RelativeLayout.LayoutParams categoryLabelLayout = (LayoutParams) updated.getLayoutParams();
            // The margin is only reassigned while it is still larger, which avoids a relayout on
            // every frame.
            if ((categoryLabelLayout != null) &&
                    (categoryLabelLayout.leftMargin > -bottomTwoWayFirstChildWidth)) {

              updated.requestLayout();
              categoryLabelLayout.leftMargin = (int) -bottomTwoWayFirstChildWidth;
              updated.setLayoutParams(categoryLabelLayout);
            }
          }

        }
      }
    }

    private void scrollTop(float masterDistance) {

      // The fraction lost to the int cast is not carried over here; steps larger than a third of a
      // top cell are dropped.
      int scrollby = -(int) (topFactor * masterDistance);

      if ((scrollby > measuredTopCell / 3) || (scrollby < -measuredTopCell / 3)) {

        scrollby = 0;
      }

      topTwoWayView.scrollBy(scrollby);
    }

    private void scrollMiddle(float masterDisatance) {

      // Example: with midFactor 1.5 and distance 5, the product is 7.5, so scrollby is -7 and the
      // carry is -0.5. A second identical step brings the carry to -1.0, which adds one more pixel
      // for -8 and resets the carry to 0.
      int scrollby = -(int) (midFactor * masterDisatance);
      // Keep the fractional pixels lost by the int cast and apply them once they add up
      float accum = -(scrollby + midFactor * masterDisatance);
      middleAccumulation += accum;

      // This clamp runs before the carry adjustment, so a dropped step can still move 1 px.
      if ((scrollby > measuredMidCell) || (scrollby < -measuredMidCell)) {
        scrollby = 0;
      }

      if (middleAccumulation >= 1) {
        scrollby += 1;
        middleAccumulation = middleAccumulation - (float) 1;
      }

      if (middleAccumulation <= -1) {
        scrollby -= 1;
        middleAccumulation = middleAccumulation + (float) 1;
      }

      middleTwoWayView.scrollBy(scrollby);
    }

    private void scrollBottom(float masterDisatance) {

      // Same carry scheme as scrollMiddle, with steps beyond one bottom cell dropped.
      int scrollby = -(int) (bottomfactor * masterDisatance);
      float accum = -(scrollby + bottomfactor * masterDisatance);
      bottomAccumulation += accum;

      if ((scrollby > measuredBottomCell) || (scrollby < -measuredBottomCell)) {
        scrollby = 0;
      }

      if (bottomAccumulation >= 1) {
        scrollby += 1;
        bottomAccumulation = bottomAccumulation - (float) 1;
      }

      if (bottomAccumulation <= -1) {
        scrollby -= 1;
        bottomAccumulation = bottomAccumulation + (float) 1;
      }

      bottomTwoWayView.scrollBy(scrollby);
    }
  }
}
