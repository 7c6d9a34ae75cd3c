/*
 * Builds and lays out the CoverDataAdapter for one of three cover rows (0 top, 1 middle, 2
 * bottom). getAdaptor first loads that row's tile pixel sizes from dimension resources into shared
 * fields and then passes them to a new adapter. It then runs configure, which picks one of four
 * layout methods from the device orientation and the Screen value. Each layout method sets the
 * row's starting cell, row extent, cells per page and section-label flags, then calls
 * notifyDataSetChanged. configure is public and takes the adapter as an argument, so it can also
 * be called on an adapter that already exists.
 */
package com.brarelia.newsappcommon.views.covercontrol;

import android.content.res.Configuration;

import com.brarelia.newsappcommon.R;

class CoverAdapterFactory {

    /**
     * Supplies the row views whose contexts resolve the dimension resources, while getAdaptor's
     * own coverControl argument goes to the adapter and to the orientation check.
     */
    private final CoverControl coverControl;

    /**
     * Written by extractTileDimensions and read by createAdapter, so these three values describe
     * only the row from the latest getAdaptor call.
     */
    private int imageHeight_16_9;
    private int imageHeight_4_3;
    private int imageWidth;

    /**
     * Selects between the full and half layout tables in configure.
     */
    enum Screen {
        FULL,
        HALF
    }

    CoverAdapterFactory(CoverControl coverControl) {
        this.coverControl = coverControl;
    }

    CoverDataAdapter getAdaptor(final CoverDataAdapter.AdapterType type, final int rowNumber, CoverControl coverControl, final Screen screenType) {

        // Must run before createAdapter, because the adapter is built from the fields this call
        // fills.
        extractTileDimensions(rowNumber);

        CoverDataAdapter adapter = createAdapter(type, rowNumber, coverControl);
        // Configuring straight after construction means the returned adapter already has its
        // offsets and page size.
        configure(rowNumber, coverControl, adapter, screenType, false);
        return adapter;

    }

    private void extractTileDimensions(final int rowNumber) {
        switch (rowNumber) {
            case 0:
                getTopTileDimensions();
                break;
            case 1:
                getMiddleTileDimensions();
                break;
            case 2:
                getBottomTileDimensions();
                break;
            // Any other row number leaves the fields as they were, which means the previous row's
            // sizes, or zero before any row was loaded.
            default:
                break;
        }
    }

    public void configure(final int rowNumber, CoverControl coverControl, CoverDataAdapter adapter, Screen screenType, boolean notify) {

        // Every orientation other than portrait, including square or undefined, takes the
        // landscape branch. A null screenType throws NullPointerException at the enum switch.
        if (coverControl.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (screenType) {
                case FULL:
                    setForPortraitFullScreen(adapter, rowNumber);
                    break;
                case HALF:
                    setForPortraitHalfScreen(adapter, rowNumber);
                    break;
            }
        } else {
            switch (screenType) {
                case FULL:
                    setForLandscapeFullScreen(adapter, rowNumber);
                    break;
                case HALF:
                    setForLandscapeHalfScreen(adapter, rowNumber);
                    break;
            }
        }
    }

    private CoverDataAdapter createAdapter(final CoverDataAdapter.AdapterType type, final int rowNumber, CoverControl coverControl) {
        return new CoverDataAdapter(coverControl, rowNumber, imageHeight_4_3, imageHeight_16_9, imageWidth, type);
    }

    private void getBottomTileDimensions() {
        // getDimension returns pixels as a float, and the int cast truncates it, so 120.7 becomes
        // 120.
        imageHeight_16_9 = (int) coverControl.bottomTwoWayView.getContext().getResources().getDimension(R.dimen.tile_small_block_height_nine_sixteen);
        imageHeight_4_3 = (int) coverControl.bottomTwoWayView.getContext().getResources().getDimension(R.dimen.tile_small_block_height_four_three);
        imageWidth = (int) coverControl.bottomTwoWayView.getContext().getResources().getDimension(R.dimen.tile_small_block_width);
    }

    private void getMiddleTileDimensions() {
        imageHeight_16_9 = (int) coverControl.middleTwoWayView.getContext().getResources().getDimension(R.dimen.tile_med_block_size_nine_sixteen);
        imageHeight_4_3 = (int) coverControl.middleTwoWayView.getContext().getResources().getDimension(R.dimen.tile_med_block_height_four_three);
        imageWidth = (int) coverControl.bottomTwoWayView.getContext().getResources().getDimension(R.dimen.tile_med_block_size);
    }

    private void getTopTileDimensions() {
        imageHeight_16_9 = (int) coverControl.topTwoWayView.getContext().getResources().getDimension(R.dimen.tile_large_block_height_nine_sixteen);
        imageHeight_4_3 = (int) coverControl.topTwoWayView.getContext().getResources().getDimension(R.dimen.tile_large_block_height);
        imageWidth = (int) coverControl.bottomTwoWayView.getContext().getResources().getDimension(R.dimen.tile_large_block_width);
    }

    /**
     * In this layout the three rows share a seven-cell page. Each offset is the previous offset
     * plus its extent (0+1=1 for row 1, 1+3=4 for row 2), and row 2's offset plus extent, 4+3,
     * equals the 7 cells per page. Only row 0 shows the section label.
     */
    public void setForPortraitFullScreen(CoverDataAdapter adapter, int rowNumber) {
        switch (rowNumber) {
            case 0:
                adapter.setCellStartOffset(0);    //starting cell
                adapter.setCellRowExtent(1);
                adapter.setCellsPerPage(7);
                adapter.setShowSectionLabel(true, false);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                adapter.setCellStartOffset(1);    //starting cell
                adapter.setCellsPerPage(7);
                adapter.setCellRowExtent(3);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                adapter.setCellStartOffset(4);    //starting cell
                adapter.setCellsPerPage(7);
                adapter.setCellRowExtent(3);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Two cells per page, each with extent 1. Rows 0 and 1 both start at cell 0, while row 2
     * starts at cell 1 and is the only one that shows the section label.
     */
    public void setForPortraitHalfScreen(CoverDataAdapter adapter, int rowNumber) {
        switch (rowNumber) {
            case 0:
                adapter.setCellStartOffset(0);      //starting cell
                adapter.setCellsPerPage(2);
                adapter.setCellRowExtent(1);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                adapter.setCellStartOffset(0);      //starting cell
                adapter.setCellsPerPage(2);
                adapter.setCellRowExtent(1);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                adapter.setCellStartOffset(1);      //starting cell
                adapter.setCellsPerPage(2);
                adapter.setCellRowExtent(1);
                adapter.setShowSectionLabel(true, false);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Row 0 keeps a seven-cell page of its own, while rows 1 and 2 share a six-cell page. Offset 0
     * plus extent 3 gives row 2's offset of 3, and 3 plus 3 equals the 6 cells per page. Only row
     * 2 shows the section label.
     */
    public void setForLandscapeFullScreen(CoverDataAdapter adapter, int rowNumber) {
        switch (rowNumber) {
            case 0:
                adapter.setCellStartOffset(0);      //starting cell
                adapter.setCellsPerPage(7);
                adapter.setCellRowExtent(1);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
            case 1:
                adapter.setCellStartOffset(0);    //starting cell
                adapter.setCellsPerPage(6);
                adapter.setCellRowExtent(3);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                adapter.setCellStartOffset(3);    //starting cell
                adapter.setCellsPerPage(6);
                adapter.setCellRowExtent(3);
                adapter.setShowSectionLabel(true, false);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * There is no case for row 0, so in landscape half screen a row-0 adapter keeps whatever
     * settings it already had and is not notified. Row 1 shows two cells per page and row 2 shows
     * one, both starting at cell 0.
     */
    public void setForLandscapeHalfScreen(CoverDataAdapter adapter, int rowNumber) {
        switch (rowNumber) {
            case 1:
                adapter.setCellStartOffset(0);      //starting cell
                adapter.setCellsPerPage(2);
                adapter.setCellRowExtent(1);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                adapter.setCellStartOffset(0);      //starting cell
                adapter.setCellsPerPage(1);
                adapter.setCellRowExtent(1);
                adapter.setShowSectionLabel(false, false);
                adapter.notifyDataSetChanged();
                break;
        }
    }

}
