package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * Base of every screen: applies the theme, sets the content view, fills the action bar from the
 * header hooks and sets up the ads. Subclasses override the hooks they need.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final int themeResId = getThemeResId();
        if (themeResId != 0)
            setTheme(themeResId);
        if (isFullscreenEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setupContentView();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getHeaderTitle());
            actionBar.setSubtitle(getHeaderSubtitle());
            actionBar.setDisplayHomeAsUpEnabled(!isRootActivity());
        }
        if (!isAdSuppressed())
            setupAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The ThemeResourceId extra, else the manifest's theme.
     */
    @Override
    public int getThemeResId() {
        return getIntent().getIntExtra("ThemeResourceId", super.getThemeResId());
    }

    protected boolean isFullscreenEnabled() {
        return false;
    }

    protected abstract void setupContentView();

    protected abstract String getHeaderTitle();

    protected String getHeaderSubtitle() {
        return null;
    }

    /**
     * Sets the activity's title. The action bar keeps the header title set in onCreate.
     */
    protected void setActivityTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected boolean isRootActivity() {
        return isTaskRoot();
    }

    protected boolean isAdSuppressed() {
        return false;
    }

    public void setupAds() {
    }

    protected String getActivityType() {
        return "";
    }

    public String[] getTabTitles() {
        return new String[0];
    }

    protected boolean isViewPagerEnabled() {
        return false;
    }

    protected boolean isNavigationEnabled() {
        return false;
    }

    public String[] getActivityClasses() {
        return new String[0];
    }

    /**
     * Tells whether an option is on; "none" is always off.
     */
    public static class ActivityHelper {
        public boolean isEnabled(Context context, String option) {
            return !"none".equals(option);
        }
    }
}
