/*
 * Sets up a photo feed list activity by overriding the hooks of RSSActivityBase. The feed address,
 * the subtitle and the theme are tied to this class through its own resource names. The layout,
 * the 16:9 PaletteCursorAdapter and a lazily made static PhotoDataSource define the list. Tapping
 * an entry leads to RSSClassicContentActivity with wallpaper, download and text flags attached. A
 * SwipeRefreshLayout found in onCreate triggers loadFeed(true) when pulled, and its spinner
 * follows the refresh start and stop callbacks.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

// =======================================================
public class Rss100126 extends RSSActivityBase  
{
	// Allows user to set wallpaper
	private final boolean allowWallpaper = true;
	// Allows user to download image
	private final boolean allowDownload = true;
	// Allows user to view image description
	private final boolean showText = true;
	
	private boolean allowRefresh = true;
	private boolean allowShare = true;
	private static MivorioActivity.ActivityHelper sActivityHelper = new MivorioActivity.ActivityHelper();
	/**
	 * Class-wide, so the PhotoDataSource built on first use survives and is shared across every
	 * instance of this activity.
	 */
	private static PhotoDataSource sDataSource;
	/**
	 * Null if the inflated layout lacks swipe_container; the code below tests for null before each
	 * use.
	 */
	private SwipeRefreshLayout swipeRefresh;

	// ============================================
	@Override
	protected final boolean isNavigationEnabled()
	{
		// Delegates to the static helper with this activity and the constant key "none".
		return sActivityHelper.isEnabled( this, "none" );
	}  

	// ============================================
	@Override
	protected final int getLinkOpenMode()
	{
		// Picks the DETAILS mode from LinkAction for opening feed entries.
		return LinkAction.DETAILS;
	}

	// ============================================
	@Override
	protected final void prepareLinkIntent( final Intent detailIntent )
	{
		// The flags are final constants set to true, so each of the three extras is sent as true.
		// The receiving screen must read the same key names.
		detailIntent.putExtra( "PHOTO_WALLPAPER", allowWallpaper );
		detailIntent.putExtra( "PHOTO_DOWNLOAD", allowDownload );
		detailIntent.putExtra( "PHOTO_TEXT", showText );
	}

	// ============================================
	@Override
	// Returns a list of all of the activity classes implemented for this app
	public final String[] getActivityClasses()
	{
		// Every activity in the app reads the same array resource here.
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	// ============================================
	@Override
	protected final Intent getUpIntent()
	{
		// The Up intent points back to this class itself.
		return NavigationUtils.createIntent( this, Rss100126.class );
	}

	// ============================================
	@Override
	protected final int getThemeResourceId()
	{
		return R.style.ActivityTheme_Rss100126;
	}

	// ============================================
	@Override
	protected final void setupContentView()
	{
		// Sets the layout used for the main page.
		setContentView( R.layout.photo_feed_main );
	}

	// ============================================
	@Override
	public final BindingViewProvider getDataSource()
	{
		if( sDataSource == null )
		{
			// Built once; any later instance finds the field already set and reuses it.
			sDataSource = new PhotoDataSource();
		}
		return sDataSource;
	}

	// ============================================
	@Override
	protected final RecyclerView.Adapter createAdapter()
	{
		// This activity fills all three activity arguments, and the last argument is the constant
		// string "16:9".
		return new PaletteCursorAdapter( this, this, this, "16:9" );
	}

	// ============================================
	@Override
	protected final String getFeedUrl()
	{
		return getString( R.string.Rss100126_rss_feed_url );
	}

	// ============================================
	@Override
	protected final String getTitleName()
	{
		// Hard-coded text, so it does not change with the device language, while the subtitle is
		// read from a resource.
		return "RSS Photo Feed";
	}

	// ===================================================
	@Override
	protected final String getSubtitleName()
	{
		return getString( R.string.Rss100126_activity_title );
	}

	// ===================================================
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setActivityTitle( R.string.Rss100126_activity_title );
	    // Done after super.onCreate returns. If the current layout has no swipe_container, the
	    // result is null and the listener is not set.
	    this.swipeRefresh = ( SwipeRefreshLayout ) findViewById( R.id.swipe_container );
	    
	    if( this.swipeRefresh != null )
	    {
	    	// Set up the listener which handles when the refresh is started
	        this.swipeRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
		    {
	            // Called when the user pulls the list down; it reloads the feed through the base
	            // class with the argument true.
	            @Override
	            public final void onRefresh() 
	            {
	            	// If the view is asked to be refreshed, refresh the feed
	            	loadFeed( true );
	            } // End onRefresh()
	        }); // End setOnRefreshListener()
	    }
	}
	
	// ============================================
	@Override
	public boolean onCreateOptionsMenu( final Menu menu )
	{
		// Inflating before the super call lets the base class see these items, and its result
		// decides whether the menu appears.
		getMenuInflater().inflate( R.menu.rss_list_options_menu, menu );
		return super.onCreateOptionsMenu( menu );
	}

	// ============================================
	@Override
	protected final Class< ? > getDetailActivityClass()
	{
		return RSSClassicContentActivity.class;
	}

	// ============================================
	@Override
	protected void onRestoreInstanceState( final Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
	}

	// ============================================
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	// ============================================
	@Override
	public void onSaveInstanceState( final Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}

	// ============================================
	@Override
	protected final void onRefreshStopped()
	{
		// Turn off the refresh indicator when loading has completed
		if( this.swipeRefresh != null )
		{
			// Turns the spinner off when loading ends; the null check covers layouts that have no
			// swipe view.
			this.swipeRefresh.setRefreshing( false );
		}
	}

	// ============================================
	@Override
	protected final void onRefreshStarted()
	{
		// Turn on the refresh indicator when loading begins
		if( this.swipeRefresh != null )
		{
			this.swipeRefresh.setRefreshing( true );
		}
	}

} // End of class: Rss100126
