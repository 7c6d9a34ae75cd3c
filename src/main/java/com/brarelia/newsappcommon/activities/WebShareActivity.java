package com.brarelia.newsappcommon.activities;

/**
 * Shows a social network's share page (the intent data, see ActivityStarter.startWebShareActivity)
 * in the app's web view.
 */
public class WebShareActivity extends StoryWebActivity {
}
