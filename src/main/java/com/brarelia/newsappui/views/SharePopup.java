/*
 * A popup anchored to a view that shares one item through another app, listing every activity that
 * can handle the share intent plus a separate row for the app used last. The last provider is kept
 * as a flattened component name in private shared preferences; it is read in onCreate, removed
 * from the system list so it appears only once, and overwritten whenever the user picks from the
 * list. onResume starts a half-second polling loop that redraws the header when the orientation
 * changes and stops once the dismiss listener fires. The header shows the item's image in portrait
 * when an image URL exists, otherwise a large title.
 */
package com.brarelia.newsappui.views;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.image.AIMSDataModel;
import com.brarelia.newsappcommon.image.AIMSUrlLoader;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ShareUtils;

import java.util.List;

public class SharePopup extends AbsAnchoredPopup {
    private final AnalyticsEventTracker eventTracker = D.I().getEventTracker();

    private NBCResizableTextView title;
    private TextView lastUsedTitle;
    private ImageView lastUsedIcon;
    private AdapterView listViewShareProviders;
    private ViewGroup lastSharedLayout;
    private ImageView mainArt;
    private NBCResizableTextView bigTitle;
    /**
     * Static, so one Handler serves every popup instance; each instance posts its own
     * checkForOrientationChange runnable on it.
     */
    private static Handler handler = new Handler();
    private String lastShareProvider;
    private ShareableItem shareItem;
    private int currOrientation;
    private boolean dismissed;

    /**
     * Polls every 500 ms and reruns setContent only when the orientation differs from the last
     * value seen; it reposts itself until dismissed is set, so at most one already-queued run
     * executes after dismissal.
     */
    private Runnable checkForOrientationChange = new Runnable() {

        @Override
        public void run() {
            if (currOrientation != anchor.getContext()
                                         .getResources()
                                         .getConfiguration().orientation) {

                currOrientation = anchor.getContext()
                                        .getResources().getConfiguration().orientation;
                setContent();
            }

            if (!dismissed) {
                handler.postDelayed(checkForOrientationChange, 500l);
            }
        }
    };

    public SharePopup(ViewGroup anchorView, ShareableItem shareItem) {
        super(anchorView, R.style.Animation_Popup);
        this.shareItem = shareItem;
    }

    public void onCreate() {
        View root = LayoutInflater.from(anchor.getContext()).inflate(R.layout.share_popup, anchor, false);
        findViews(root);

        setContentView(root);

        getLastShareProvider();
        setContent();
        addLastUsedShare();
        addSystemShares(ShareUtils.getShareIntent(shareItem.getSubject(), shareItem.getBody()));
        setupListViewClick();
        setLastShareProviderClick();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reset so a popup shown again starts polling again; the dismiss listener below sets it
        // back to true and hides the overlay.
        dismissed = false;

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideOverlay();
                dismissed = true;
            }
        });


        // Baseline for the polling loop, so the first poll redraws only if the orientation changed
        // after resume.
        currOrientation = anchor.getContext()
                                .getResources()
                                .getConfiguration().orientation;

        // Starts the polling loop that checkForOrientationChange keeps alive by reposting itself.
        handler.postDelayed(checkForOrientationChange, 500l);
    }

    /**
     * Defaults to an empty string when nothing has been saved, which the rest of the class treats
     * as having no last provider.
     */
    private void getLastShareProvider() {
        SharedPreferences settings = anchor.getContext().getSharedPreferences("sharedSettings", Context.MODE_PRIVATE);
        lastShareProvider = settings.getString("lastShareProvider", "");
    }

    private void findViews(View root) {
        bigTitle = (NBCResizableTextView) root.findViewById(R.id.gridItemBigText);
        mainArt = (ImageView) root.findViewById(R.id.mainArt);
        listViewShareProviders = (AdapterView) root.findViewById(R.id.listViewShareIcons);
        title = (NBCResizableTextView) root.findViewById(R.id.mainTitle);
        lastUsedTitle = (TextView) root.findViewById(R.id.title);
        lastUsedIcon = (ImageView) root.findViewById(R.id.shareIcon);
        lastSharedLayout = (ViewGroup) root.findViewById(R.id.lastSharedLayout);
    }

    /**
     * Landscape or a missing image URL selects the big title; otherwise the image and small title
     * are shown. For example, a portrait item with a URL shows the image, and rotating to
     * landscape makes the next poll switch to the big title, hiding the title and art.
     */
    private void setContent() {
        if (shareItem.getImageUrl() == null || anchor.getContext()
                                                     .getResources()
                                                     .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBigTitle();
        } else {
            setImage();
            setTitle();
        }
    }

    private void setImage() {
        if (mainArt != null) {
            mainArt.setVisibility(View.VISIBLE);

            if (bigTitle != null) {
                bigTitle.setVisibility(View.INVISIBLE);
            }

            // The URL is requested for mainArt's current width and height; the placeholder shows
            // while loading and the fallback image on failure.
            Glide.with(mainArt.getContext())
                 .load(new AIMSUrlLoader(mainArt).getUrl(new AIMSDataModel(shareItem.getImageUrl()),
                         mainArt.getWidth(), mainArt.getHeight(), null))
                 .placeholder(R.drawable.image_placeholder_primary)
                 .error(R.drawable.fallback_image)
                 .into(mainArt);
        }
    }

    private void setTitle() {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(shareItem.getSubject());
        }

    }

    private void setBigTitle() {
        if (bigTitle != null) {
            bigTitle.setVisibility(View.VISIBLE);

            bigTitle.setText(shareItem.getSubject());

            if (title != null) {
                title.setVisibility(View.GONE);
            }

            if (mainArt != null) {
                mainArt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The share is recorded in analytics with the app name and item type before launch; if the
     * launch throws, an error event naming the component is tracked instead, and the popup is
     * dismissed in both cases.
     */
    private void handleShare(ComponentName provider) {
        Intent shareIntent = ShareUtils.getShareIntent(shareItem.getSubject(), shareItem.getBody(), provider);

        String applicationName = ShareUtils.getAppName(anchor.getContext(), provider.getPackageName());
        eventTracker.trackActionShareNewsItem(applicationName, shareItem.getType());

        try {
            anchor.getContext().startActivity(shareIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            eventTracker.trackEventShareError(shareIntent.getComponent().getPackageName(), shareIntent.getComponent().getClassName(), shareItem.getShareId());
        }

        dismiss();
    }

    /**
     * Installed only when a last provider was loaded in onCreate; unflattenFromString parses the
     * saved package/class string at click time.
     */
    private void setLastShareProviderClick() {
        if (lastSharedLayout != null && !TextUtils.isEmpty(lastShareProvider)) {
            lastSharedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    handleShare(ComponentName.unflattenFromString(lastShareProvider));
                }
            });

        }
    }

    /**
     * Saves the chosen app's component first and then shares through the freshly saved value, so
     * handleShare receives exactly the component just picked; a null item skips sharing and only
     * dismisses.
     */
    private void setupListViewClick() {
        if (listViewShareProviders != null) {
            listViewShareProviders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    ResolveInfo resolveInfo = (ResolveInfo) parent.getAdapter().getItem(position);

                    if (resolveInfo != null) {
                        Intent intent = ShareUtils.getShareIntent(shareItem.getSubject(), shareItem.getBody(), resolveInfo);
                        saveLastShareProvider(intent);
                        handleShare(ComponentName.unflattenFromString(lastShareProvider));
                    }

                    dismiss();
                }
            });
        }
    }

    /**
     * flattenToString gives a package/class string that is stored under the same preferences file
     * and key read by getLastShareProvider; apply writes it asynchronously.
     */
    private void saveLastShareProvider(Intent shareIntent) {
        SharedPreferences settings = anchor.getContext().getSharedPreferences("sharedSettings", Context.MODE_PRIVATE);

        lastShareProvider = shareIntent.getComponent().flattenToString();

        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastShareProvider", lastShareProvider);
        editor.apply();
    }

    /**
     * Splits the saved string on "/" into package and class, e.g. "pkg/pkg.ShareActivity", and
     * queries for that exact component; when nothing matches, the row's title and icon are left as
     * the layout defines them.
     */
    private void addLastUsedShare() {
        if (!TextUtils.isEmpty(lastShareProvider)) {
            Intent i = new Intent();
            String[] componentString = lastShareProvider.split("/");
            i.setComponent(new ComponentName(componentString[0], componentString[1]));
            List<ResolveInfo> apps = anchor.getContext().getPackageManager().queryIntentActivities(i, 0);

            if (apps.size() > 0) {
                ResolveInfo info = apps.get(0);

                lastUsedTitle.setVisibility(View.VISIBLE);
                lastUsedTitle.setText(info.loadLabel(anchor.getContext().getPackageManager()));
                lastUsedIcon.setImageDrawable(info.loadIcon(anchor.getContext().getPackageManager()));
                lastUsedIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists every activity able to handle the generic share intent, minus the last-used one, and
     * hands that list to the adapter.
     */
    private List<ResolveInfo> addSystemShares(Intent shareIntent) {
        List<ResolveInfo> apps = anchor.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
        removeLastShareFromList(apps);

        listViewShareProviders.setAdapter(new SystemShareAdapter(anchor.getContext(), apps));

        return apps;
    }

    /**
     * Removes only the first entry whose activity class name appears within the saved string, then
     * stops; with an empty saved string nothing matches, so no entry is removed.
     */
    private void removeLastShareFromList(List<ResolveInfo> apps) {
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            String activityName = info.activityInfo.name;

            if (lastShareProvider.contains(activityName)) {
                apps.remove(i);
                break;
            }
        }
    }

    /**
     * Item ids are simply positions, and getItem returns the ResolveInfo that the list click
     * listener casts back.
     */
    private class SystemShareAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ResolveInfo> appList;

        SystemShareAdapter(Context context, List<ResolveInfo> appList) {
            inflater = LayoutInflater.from(context);
            this.appList = appList;
        }

        @Override
        public final int getCount() {
            return appList.size();
        }

        @Override
        public final Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_list_item, parent, false);
                holder = new ViewHolder();
                holder.title = (NBCResizableTextView) convertView.findViewById(R.id.title);
                holder.shareIcon = (ImageView) convertView.findViewById(R.id.shareIcon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ResolveInfo info = appList.get(position);
            holder.shareIcon.setImageDrawable(info.loadIcon(anchor.getContext().getPackageManager()));
            holder.title.setText(info.loadLabel(anchor.getContext().getPackageManager()));

            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView avoids repeated findViewById calls for recycled rows.
     */
    private class ViewHolder {
        NBCResizableTextView title;
        ImageView shareIcon;
    }
}
