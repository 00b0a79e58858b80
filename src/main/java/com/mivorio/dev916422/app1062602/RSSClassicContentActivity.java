/*
 * Shows each entry of a channel as a page in a WebViewPager, building an RSSContentFragment for
 * each cursor row from its title, link, content text and publish date described relative to now.
 * It fixes the base activity's choices: ads suppressed, no tabs, pager on, and a menu that depends
 * on whether the current entry has a link to open in-app.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    @Override
    protected final void readExtras(Bundle extras) {

    }

    @Override
    protected final boolean isAdSuppressed() {
        return true;
    }

    @Override
    public final String[] getTabTitles() {
        return new String[0];
    }

    @Override
    protected final String getHeaderTitle() {
        return "RSS Content";
    }

    @Override
    protected final boolean isViewPagerEnabled() {
        return true;
    }

    @Override
    protected final void setupContentView() {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    protected final CursorPagerAdapter createAdapter() {
        return new ClassicPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final ViewPager createPager() {
        // The pager view in rss_details_main is cast to WebViewPager.
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final int getMenuResId() {
        // Until the cursor has loaded, or when it has no row at the current page, link stays ""
        // and the no_refresh menu is chosen. The other menu is used only when links open in-app
        // and the current entry has a non-empty link.
        String link = "";
        Cursor cursor = adapter.getCursor();
        if (cursor != null && pager != null && cursor.moveToPosition(pager.getCurrentItem())) {
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }
        return (openLinkInApp && link != null && !link.equals("")) ?
                R.menu.rss_content_options_menu :
                R.menu.rss_content_options_menu_no_refresh;
    }

    public final class ClassicPagerAdapter extends CursorPagerAdapter {
        public ClassicPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment getItem(Cursor cursor) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String pubDate = "";
            // Content text falls back to the description, then to the summary.
            String desc = getContentText(cursor);
            String pubDateString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            // pubDate stays empty when the entry has no date or the date fails to parse; otherwise
            // it says how long before now the entry was published.
            if (pubDateString != null && !pubDateString.equals("")) {
                Date pd = DateUtils.parse(pubDateString);
                Date today = new Date();
                pubDate = (pd != null) ? DateUtils.relative(pd, today) : "";
            }

            // openLinkInApp comes from the extras that the list screen sent.
            return RSSContentFragment.newInstance(title, link, desc, pubDate, openLinkInApp);
        }
    }
}
