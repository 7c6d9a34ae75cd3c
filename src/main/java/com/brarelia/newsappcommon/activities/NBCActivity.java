/*
 * Abstract base activity that passes lifecycle, menu and action-bar calls on to a
 * BaseActivityHelper and turns model-load callbacks into events on the application event bus. The
 * helper is made in onCreate, and every other method dereferences it, so onCreate must run before
 * any of them. The protected action-bar helpers all reach the same object through
 * baseActivityHelper.getActionBarHelper(), which lets subclasses change the title, icon, touch and
 * click handling, visibility and up affordance. The hardware menu key is mapped to opening the
 * overflow item.
 */
package com.brarelia.newsappcommon.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.ModelLoadBeginEvent;
import com.brarelia.newsappcommon.busevents.ModelLoadCompleteEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.utils.BaseActivityHelper;
import com.brarelia.newsappcommon.views.IAnimatedLogo;

/** Base activity; delegates most of its work to a BaseActivityHelper. */

public abstract class NBCActivity extends ActionBarActivity {
    /**
     * Null until onCreate, unless a subclass assigns its own before calling super.onCreate; a
     * lifecycle or menu call before that would throw NullPointerException.
     */
    protected BaseActivityHelper baseActivityHelper;
    protected IAnimatedLogo animatedLogo;
    
    protected void setupAnimatedLogo(){
    }
    
    /**
     * Of the model callbacks, only load-begin, per-section completion and last completion post bus
     * events; the rest are empty hooks for subclasses.
     */
    public void onModelLastLoadComplete(){
        NBCApplication.getEventBus().post(new ModelLoadCompleteEvent());
    }

    public void onModelFirstLoadComplete(String sectionName){
    }

    public void onModelPriorityOneLoadComplete() {
    }
   
    /**
     * Subscribers receive the section name, id and group, so they can refresh just the section
     * that finished.
     */
    public void onModelLoadComplete(String sectionName, int id, String group){
        NBCApplication.getEventBus().post(new SectionUpdateEvent(sectionName, id, group));
    }
    
    public void onModelLoadError(String sectionName){
    }
    
    public void onModelLoadNewItems(String sectionName){
    }
    
    public void onModelLoadBegin(){
        NBCApplication.getEventBus().post(new ModelLoadBeginEvent());
    }
    
    // Intentionally saves no instance state.
    @Override
    protected void onSaveInstanceState(@SuppressWarnings("UnusedParameters") final Bundle outState) {
    }



    public void onCreate(final android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a helper that a subclass supplied before calling super.onCreate.
        if (baseActivityHelper == null) {
            baseActivityHelper = new BaseActivityHelper(this);
        }
        // Called after super.onCreate, so the activity is initialised when the helper sets itself
        // up.
        baseActivityHelper.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In each lifecycle method the framework runs first and the helper second, keeping the
        // helper in step with the activity state.
        baseActivityHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseActivityHelper.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        baseActivityHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        baseActivityHelper.onStop();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The helper builds the menu, and its return value decides whether the menu is shown.
        return baseActivityHelper.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The framework's result is ignored; only the helper's answer decides whether the menu is
        // displayed.
        super.onPrepareOptionsMenu(menu);
        return baseActivityHelper.onPrepareOptionsMenu(menu);
    }

    @Override

    public boolean onOptionsItemSelected(final MenuItem item) {
        // There is no fallback to super, so an item the helper does not handle gets whatever value
        // the helper returns.
        return baseActivityHelper.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // Example: a menu key release opens the overflow and consumes the event; any other
            // key, or a non-UP action, falls through to super.onKeyUp.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    pressOverflowButton();
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Simulates pressing the overflow button (the three vertical dots on newer devices,
     * or the physical menu button on older devices) by calling
     * menu.performIdentifierAction with the id of the overflow item.
     */
    protected void pressOverflowButton() {
        // The main menu is null until the helper has stored one, and then the call does nothing.
        if (baseActivityHelper.getMainMenu() != null) {
            baseActivityHelper.getMainMenu().performIdentifierAction(R.id.menu_overflow, 0);
        }
    }
    
    /**
     * Simulate pressing the App Info in the overflow menu.
     */
    protected void pressAppInfoMenuButton() {
        if (baseActivityHelper.getMainMenu() != null) {
            // Same null guard as the overflow press; this opens the item with the menu_settings
            // id.
            baseActivityHelper.getMainMenu().performIdentifierAction(R.id.menu_settings, 0);
        }
    }
    
    /**
     * Find the height and width of the device.
     */
    @SuppressWarnings("deprecation")
    protected void findDeviceWidthAndHeight() {
        baseActivityHelper.findDeviceWidthAndHeight();
    }
    
    public Menu getMainMenu(){
        return baseActivityHelper.getMainMenu();
    }
    
    protected void setMainMenu(Menu mainMenu){
        baseActivityHelper.setMainMenu(mainMenu);
    }
    
    protected void setActionBarTitleFromSectionId(int currentSectionId, boolean ignoreVisibilityChange) {
        baseActivityHelper.setActionBarTitleFromSectionId(currentSectionId, ignoreVisibilityChange);
    }
    
    protected void setActionBarTitle(String title, boolean ignoreVisibilityChange){
        // The title string goes straight to the action-bar helper along with the
        // ignoreVisibilityChange flag; setActionBarTitleFromSectionId instead resolves the title
        // from a section id inside BaseActivityHelper.
        baseActivityHelper.getActionBarHelper().setActionBarTitle(title, ignoreVisibilityChange);
    }
    
    protected void setActionBarUpdatingVisibility(int visibility, boolean ignoreVisibilityChange){
        baseActivityHelper.getActionBarHelper().setActionBarUpdatingVisibility(visibility, ignoreVisibilityChange);
    }
    
    protected void forceHideActionBarUpdating(boolean forceHide){
        baseActivityHelper.getActionBarHelper().forceHideUpdating(forceHide);
    }
    
    protected void enableActionBarHome(){
        baseActivityHelper.getActionBarHelper().enableUpAffordance();
    }

    protected void disableActionBarHome(){
        baseActivityHelper.getActionBarHelper().disableUpAffordance();
    }

    protected void setActionBarTouchListener(View.OnTouchListener touchListener){
        baseActivityHelper.getActionBarHelper().setActionBarTouch(touchListener);
    }
    
    protected void setTitleClick(View.OnClickListener clicker) {
        baseActivityHelper.getActionBarHelper().setTitleClick(clicker);
    }
    
    protected void setActionBarTitleVisibilty(int visibility){
        baseActivityHelper.getActionBarHelper().setActionBarTitleVisibility(visibility);
    }
    
    protected void hideActionBar() {
        baseActivityHelper.getActionBarHelper().hide();
    }
    
    protected void showActionBar() {
        baseActivityHelper.getActionBarHelper().show();
    }
    
    protected void setActionBarIconVisibility(boolean visible) {
        baseActivityHelper.getActionBarHelper().setActionBarIconVisibility(visible);
    }
    
    protected boolean isActionBarVisible() {
        // ImageActivity's tap handler reads this to decide whether to hide or show its chrome.
        return baseActivityHelper.getActionBarHelper().isActionBarShowing();
    }
    
    protected void setActionBarIcon(int iconResourceId){
        baseActivityHelper.getActionBarHelper().setActionBarIcon(iconResourceId);
    }
    
    public void setActionBarTextColor(int color){
        baseActivityHelper.getActionBarHelper().setActionBarTextColor(color);
    }
}
