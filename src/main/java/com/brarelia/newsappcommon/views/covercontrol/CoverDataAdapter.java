/*
 * Feeds one row of the cover grid with tiles. getCount asks the hosting SplitScreenActivity for
 * the story total. getItem maps an adapter position onto an index in a story list and wraps it in
 * a SectionData, and getView inflates a tile sized by row and fills it through
 * CoverTileViewFactory. In DATA mode positions run through every cached section in turn; in
 * HISTORY, SAVED or SEARCH mode they run through one list that is loaded on first use. getItem
 * reads the page geometry given to setCellsPerPage, setCellRowExtent and setCellStartOffset, so
 * those values decide which indices this row shows, and notifyDataSetChanged rebuilds the cover
 * mix and drops the loaded list.
 */
package com.brarelia.newsappcommon.views.covercontrol;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.SplitScreenActivity;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.CoverTileViewFactory;
import com.brarelia.newsappcommon.views.CoverTileView;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.TileView;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CoverDataAdapter extends {@link BaseAdapter} and provides data for a TwoWayView to use in
 * {@link CoverControl}.
 */
public class CoverDataAdapter extends BaseAdapter
{

   /**
    * Each adapter creates its own Model, and every list this adapter walks comes from it: history,
    * favourites, search results, section swatches and the cover mix.
    */
   private final Model                        model                     = new Model();
   /**
    * Cover mix stories. getItem builds this list the first time it walks the cover section, and
    * notifyDataSetChanged rebuilds it; it is null before either runs.
    */
   protected CopyOnWriteArrayList<NewsItemSwatch> coverSwatches;
   /**
    * Every bind passes a thumbnail from this factory's createThumbnail into the new CoverTileView.
    */
   private ThumbnailFactory                 thumbnailFactory          = new ImageViewThumbnailFactory();

   protected final CoverControl               coverControl;
   /**
    * Only the constructor sets this. Row 0 picks large tiles, row 1 medium tiles and any other
    * value small ones, and row 2 also reports section changes from getView.
    */
   protected int                                row;
   protected int                                imageHeightFourThree;
   protected int                                imageHeightSixteenNine;
   protected int                                imageWidth;
   /**
    * Number of consecutive indices this row takes from each page, set through setCellRowExtent.
    */
   protected int                                cellIndexExtent;
   /**
    * Index of the first cell on each page that belongs to this row.
    */
   protected int                                cellStartOffset;
   /**
    * Page size in cells. Each page starts this many indices after the previous one, and list sizes
    * are rounded up to a multiple of it. It is a float, but the compound assignments that add it
    * to int indices truncate the result.
    */
   protected float                              cellsPerPage;
   //small, medium, large
   private TileView.TileSize tileSize;
   protected AdapterType                    type;
   /**
    * List walked in HISTORY, SAVED and SEARCH modes. A null value makes the next getItem load it
    * again, which is how notifyDataSetChanged forces a reload.
    */
   private CopyOnWriteArrayList<NewsItemSwatch> items;
   protected boolean                            showSectionLabel;
   /**
    * When section labels are hidden, this chooses GONE, which collapses the label's space, over
    * INVISIBLE, which keeps the space.
    */
   protected boolean                            noEmptySpace;

   /**
    * Creates a new CoverDataAdapter object
    * 
    * @param coverControl
    *           {@link CoverControl}
    * @param row
    *           The row this tile will be displayed on (0 being the top, etc)
    * @param imageHeightFourThree
    *           The height of a 4:3 thumbnail image for this tile
    * @param imageHeightSixteenNine
    *           The height of a 16:9 thumbnail image for this tile
    * @param imageWidth
    *           The width of the thumbnail image for this tile
    * @param type
    *           {@link AdapterType}
    */
   public CoverDataAdapter(CoverControl coverControl, int row, int imageHeightFourThree, int imageHeightSixteenNine, int imageWidth, AdapterType type)
   {
      this.imageHeightSixteenNine = imageHeightSixteenNine;
      this.imageHeightFourThree = imageHeightFourThree;
      this.coverControl = coverControl;
      this.imageWidth = imageWidth;
      this.row = row;
      this.type = type;
   }

   @Override
   public int getCount()
   {
      // The count comes from the activity, not from the lists getItem walks, so positions past the
      // walk's end get null from getItem and are drawn empty; the cast throws if the context is
      // not a SplitScreenActivity.
      final SplitScreenActivity acti   = (SplitScreenActivity) coverControl.getContext();
      return acti.getStoryCount();
   }

   @Override
   public Object getItem(int position)
   {
      NewsItemSwatch section = null;

      // Non-DATA modes walk one list, and section stays null so getSectionData labels the tiles by
      // adapter type.
      if (type != AdapterType.DATA)
      {
         // The list is loaded once and reused on later calls until notifyDataSetChanged clears it.
         if (items == null)
         {
            items = new CopyOnWriteArrayList<NewsItemSwatch>();

            if (type == AdapterType.HISTORY)
            {
               CopyOnWriteArrayList<HistoryItem> temp = model.getHistory().getAllHistory();

               for (HistoryItem item : temp)
               {
                  // fall back to the cached swatch when the stored one has no title
                  if (item.data.title != null)
                  {
                     items.add(item.data);
                  }
                  else
                  {
                     items.add(model.getNewsItemSwatchCached(item.data.id));
                  }
               }
            }
            else if (type == AdapterType.SAVED)
            {
               CopyOnWriteArrayList<NewsItem> temp = model.getFavourites().getAllFavourites();

               for (NewsItem item : temp)
               {
                  // Only entries, videos and slideshows are kept, so favourites of other types
                  // never take a position.
                  if (item.getType() == NewsItemType.entry || item.getType() == NewsItemType.video || item.getType() == NewsItemType.slideshow)
                  {
                     items.add(new NewsItemSwatch(item));
                  }
               }
            }
            else if (type == AdapterType.SEARCH)
            {
               items.addAll(model.getCachedSearchResults());
            }
         }

         // Padding the size to a whole page lets the trailing cells of the last page resolve to
         // empty tiles.
         int totalCount = adjustForJagged(items.size());

         // Each page contributes cellIndexExtent consecutive indices, starting at cellStartOffset
         // on that page. Example: offset 0, 6 cells per page, extent 2 and 10 items give a padded
         // count of 12 and pages 0, 6 and 12, so positions 0 to 5 map to indices 0, 1, 6, 7, 12
         // and 13; 12 and 13 lie past the list and become empty tiles.
         for (int i = cellStartOffset; i < (totalCount + cellsPerPage); i += cellsPerPage)
         {
            for (int j = i, limit = j + cellIndexExtent; j < limit; ++j)
            {
               // position goes down by one for each visited cell, so the cell reached when it
               // turns negative is the requested one.
               if (--position < 0)
               {
                  return getSectionData(section, items, j);
               }
            }
         }
      }

      else if(model.getSwatchesByTypeCached(NewsItemType.section) != null)
      {
         // DATA mode: position is not reset between sections, so the sections are laid end to end
         // in cached order. A section whose story list is null adds no cells.
         for (NewsItemSwatch section1 : model.getSwatchesByTypeCached(NewsItemType.section))
         {
            section = section1;
            // This local list hides the field of the same name, so DATA mode never touches the
            // HISTORY, SAVED and SEARCH list.
            CopyOnWriteArrayList<NewsItemSwatch> items;

            // what we call a "section" is actually an individual section, or a collection of collections, i.e.
            // the COVER mix, which is stored locally
            if (section.id == DataHelpers.toNewsItemId("cover").intValue())
            {
               // The cover mix is built from the model the first time it is needed and then kept
               // in coverSwatches.
               if (coverSwatches == null)
               {
                  coverSwatches = new CopyOnWriteArrayList<NewsItemSwatch>();
                  model.addStoriesForCoverMix(coverSwatches);
               }

               items = coverSwatches;
            }
            else
            {
               // get news items for the SECTION, i.e. best practices, opinion, etc
               items = model.getNewsItemSwatchesByCollectionCached(section.id);
            }

            if (items != null)
            {
               int totalCount = adjustForJagged(items.size());

               // When cellStartOffset is below cellsPerPage, each section is walked one page past
               // its padded count. That final slice lies past the list and shows as empty tiles
               // before the next section begins.
               for (int i = cellStartOffset; i < (totalCount + cellsPerPage); i += cellsPerPage)
               {
                  for (int j = i, limit = j + getCellIndexExtent(); j < limit; ++j)
                  {
                     if (--position < 0)
                     {
                        return getSectionData(section, items, j);
                     }
                  }
               }
            }
         }
      }

      // Reached when position lies past every walked cell, or in DATA mode when no section
      // swatches are cached.
      return null;
   }

   @Override
   public void notifyDataSetChanged()
   {
      // The cover mix is rebuilt before the views are told to rebind, and items is cleared so the
      // next getItem reloads the history, saved or search list.
      coverSwatches = new CopyOnWriteArrayList<NewsItemSwatch>();
      model.addStoriesForCoverMix(coverSwatches);
      items = null;
      super.notifyDataSetChanged();
   }

   @Override
   public long getItemId(int position)
   {
      // Items have no distinct ids; every position reports 0.
      return 0;
   }

   /***
    * Used to retrieve the swatches of the cover mix
    *
    * @return The cover mix swatches
    */
   public CopyOnWriteArrayList<NewsItemSwatch> getCoverSwatches()
   {
      return coverSwatches;
   }

   /**
    * Rounds totalCount up to the next multiple of cellsPerPage; for example, 10 items with 6 per
    * page give 12, and an exact multiple comes back unchanged.
    */
   protected int adjustForJagged(int totalCount)
   {
      // get remainder to determine whether we need to fill out the last tile
      int mod = (int) (totalCount % cellsPerPage);

      if (mod != 0)
      {
         // The compound assignment truncates the float sum back to an int.
         totalCount += (cellsPerPage - mod);
      }

      return totalCount;
   }

   /**
    * Builds the SectionData for index j of items. It takes its titles from the section when one is
    * given and from the adapter type otherwise, and j may lie past the end of the list.
    */
   private Object getSectionData(NewsItemSwatch section, CopyOnWriteArrayList<NewsItemSwatch> items, int j)
   {
      SectionData sectionData = new SectionData();
     
      if (section != null)
      {
         // normal section data
         sectionData.sectionId = section.id;
         
         Collection<FeedMeta> feedMetas = ModelLoader.getFeedMetas();

         // The loop does not stop at a match, so the last FeedMeta with this id supplies the cover
         // title.
         for (FeedMeta meta : feedMetas)
         {
           if(meta.id == section.id)
           {
             sectionData.coverTitle = meta.coverTitle;
           }
         }
         
         // default to the name of the section
         if(sectionData.coverTitle == null)
         {
           sectionData.coverTitle = section.title;
         }
        
         sectionData.sectionTitle = section.title;
      }
      else if (type == AdapterType.HISTORY)
      {
         // history data
         sectionData.sectionId = -1;
         // The negative ids -1, -2 and -3 mark the history, saved and search pseudo-sections,
         // which cannot clash with a real section's id lookup here.
         sectionData.coverTitle = NBCApplication.getInstance().getString( R.string.history );
         sectionData.sectionTitle = sectionData.coverTitle;
      }
      else if (type == AdapterType.SAVED)
      {
         // saved data
         sectionData.sectionId = -2;
         sectionData.coverTitle = NBCApplication.getInstance().getString( R.string.saved_caps );
         sectionData.sectionTitle = sectionData.coverTitle;
      }
      else if (type == AdapterType.SEARCH)
      {
         // search data
         sectionData.sectionId = -3;
         sectionData.coverTitle = NBCApplication.getInstance().getString( R.string.search );
         sectionData.sectionTitle = sectionData.coverTitle;
      }

      // positions past the end pad out the last page with an empty tile
      if (j < items.size())
      {
         sectionData.newsItemSwatch = items.get(j);
      }
      else
      {
         sectionData.newsItemSwatch = null;
      }

      // posInSection holds the raw list index, including padding and the start offset, not the
      // adapter position.
      sectionData.posInSection = j;
      return sectionData;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      // A recycled view keeps the layout it was inflated with, and tileSize changes only when a
      // new tile is inflated.
      if (convertView == null)
      {
         convertView = chooseTileViewBySize(parent);
      }

      // getItem repeats the position walk and returns null for positions it cannot reach.
      SectionData sectionData = (SectionData)getItem(position);
      
      if (sectionData != null)
      {
         // Only the row 2 adapter reports the section, and it does so on every bind, so the
         // reported section follows whichever tile was bound last.
         if (row == 2)
         {
            coverControl.onSectionChanged(sectionData.sectionTitle, sectionData.sectionId);
         }
 
         // A CoverTileView is created through the factory on every bind, recycled views included,
         // each with a thumbnail from createThumbnail.
         CoverTileView coverTileView = new CoverTileViewFactory().createCoverTileView(convertView, sectionData.newsItemSwatch, sectionData.posInSection, sectionData.sectionId, coverControl.getCategorySelectorListener(), tileSize, thumbnailFactory.createThumbnail());
         
         if (type == AdapterType.HISTORY)
         {
            coverTileView.setIsHistory(true);
         }
         else if (type == AdapterType.SAVED)
         {
            coverTileView.setIsSaved(true);
         }
         else if (type == AdapterType.SEARCH)
         {
            coverTileView.setIsSearch(true);
         }
         
         // The tile's label prefers the story's own section name and falls back to the section
         // title when that name is null or empty.
         if (sectionData.newsItemSwatch != null)
         {
            // un-hide the tile and populate it with data
            coverTileView.setup((!TextUtils.isEmpty(sectionData.newsItemSwatch.getSectionName())) ? sectionData.newsItemSwatch.getSectionName() : sectionData.sectionTitle, imageHeightFourThree, imageHeightSixteenNine);
         }
         else
         {
            // An empty padding tile may show the next section's name, as setSectionLabel decides.
            coverTileView.showEmptyTile();
            setSectionLabel(sectionData.sectionTitle, position, convertView);
         }
         setHeader(convertView, position, sectionData);
      }
      else
      {
         // Without SectionData the tile is hidden by the private helper, with no CoverTileView
         // involved.
         showEmptyTile(convertView);
      }

      return convertView;
   }

   /**
    * Each view is looked up and skipped if absent, so layouts that lack some of these ids still
    * work.
    */
   private void showEmptyTile(View convertView)
   {
      // show the empty space
      View empty = convertView.findViewById(R.id.empty);
      if (empty != null)
      {
         empty.setVisibility(View.VISIBLE);
      }

      // hide the section label
      View label = convertView.findViewById(R.id.label);
      if (label != null)
      {
         label.setVisibility(View.INVISIBLE);
      }

      // hide the actual tile stuff
      View nonEmpty = convertView.findViewById(R.id.nonEmpty);
      if (nonEmpty != null)
      {
         nonEmpty.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * The header label shows the cover title when labels are on. The header block itself appears
    * only on the first position.
    */
   private void setHeader(View convertView, int position, SectionData sectionData)
   {
      View header = convertView.findViewById(R.id.header);
      if (header != null)
      {
         TextView label = (TextView)convertView.findViewById(R.id.headerLabel);
         if (label != null)
         {
            if (showSectionLabel)
            {
               label.setText(sectionData.coverTitle);
               label.setVisibility(View.VISIBLE);
            }
            else
            {
               if (noEmptySpace)
               {
                  label.setVisibility(View.GONE);
               }
               else
               {
                  label.setVisibility(View.INVISIBLE); //just hide so the tile displays at the correct size
               }
            }
         }

         // At position 0 with labels off the header stays INVISIBLE and keeps its space; every
         // other position collapses it with GONE.
         if (position == 0)
         {
            if (showSectionLabel)
            {
               header.setVisibility(View.VISIBLE);
            }
            else
            {
               header.setVisibility(View.INVISIBLE);
            }
         }
         else
         {
            header.setVisibility(View.GONE);
         }
      }
   }
   
   /**
    * Looks one position ahead through getItem, which repeats the whole walk. The next section's
    * cover title appears on this empty tile only when it differs, ignoring case, from
    * currentSectionTitle; for example, 'Opinion' followed by 'OPINION' keeps the label hidden.
    */
   private void setSectionLabel(String currentSectionTitle, int position, View convertView)
   {
      SectionData nextSectionData = (SectionData) getItem(position + 1);
      TextView label = (TextView) convertView.findViewById(R.id.label);
      
      if (showSectionLabel && label != null && nextSectionData != null && currentSectionTitle != null && nextSectionData.coverTitle != null 
            && currentSectionTitle.compareToIgnoreCase(nextSectionData.coverTitle) != 0)
      {
         //only show the section name of the next tile if it is a different section from the current one
         // reset label to next section label
         label.setVisibility(View.VISIBLE);
         label.setText(nextSectionData.coverTitle);
      }
      else
      {
         //hide it
         if(noEmptySpace)
         {
            label.setVisibility(View.GONE);
         }
         else
         {
            label.setVisibility(View.INVISIBLE);
         }
      }
   }

   /**
    * Inflates with attachToRoot false, so the parent list adds the view itself. Row 0 gets the
    * large layout, row 1 the medium one and any other row the small one.
    */
   private View chooseTileViewBySize(ViewGroup parent)
   {
      View cell;
      switch (row)
      {
         case 0:
            cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_tile_large, parent, false);
            tileSize = TileView.TileSize.tabletTileLarge;
            break;
         case 1:
            cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_tile_med, parent, false);
            tileSize = TileView.TileSize.tabletTileMedium;
            break;
         default:
            cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_tile_small, parent, false);
            tileSize = TileView.TileSize.tabletTileSmall;
            break;
      }
      return cell;
   }

   /**
    * The DATA walk in getItem uses this accessor, and it returns the same cellIndexExtent field
    * that the non-DATA walk reads directly.
    */
   int getCellIndexExtent()
   {
      return cellIndexExtent;
   }

   /**
    * Sets cellIndexExtent, the number of consecutive cells per page this row takes.
    */
   public void setCellRowExtent(int rowExtent)
   {
      this.cellIndexExtent = rowExtent;
   }
   
   /**
    * Sets both label flags together; the flags take effect on the next bind.
    */
   public void setShowSectionLabel(boolean showLabel, boolean setNoEmptySpace)
   {
      showSectionLabel = showLabel;
      noEmptySpace = setNoEmptySpace;
   }

   public void setCellStartOffset(int offset)
   {
      this.cellStartOffset = offset;
   }

   public void setCellsPerPage(float cellsPerPage)
   {
      this.cellsPerPage = cellsPerPage;
   }
   
   public float getCellsPerPage()
   {
      return cellsPerPage;
   }

   /**
    * DATA walks every cached section; SAVED, HISTORY and SEARCH each walk one list and are
    * labelled with the ids -2, -1 and -3.
    */
   public enum AdapterType
   {
      DATA,
      SAVED,
      HISTORY,
      SEARCH
   }

   public AdapterType getType()
   {
      return type;
   }
}
