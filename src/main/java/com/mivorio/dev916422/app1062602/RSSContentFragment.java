/*
 * Entry page built from the arguments packed by newInstance. onCreateView picks one of two modes.
 * With openLinkInApp and a non-empty link, the WebView loads the link and the fragment adds its
 * options menu, whose refresh item reloads the page. Otherwise the WebView shows the description
 * HTML, and tapping the title hands the link to BrowserUtils.
 */
package com.mivorio.dev916422.app1062602;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One entry page: its title, date and content. In in-app mode the page loads the entry's link
 * and the refresh item reloads it; otherwise tapping the title opens the link in a browser.
 */
public class RSSContentFragment extends Fragment {
    private WebView webView;

    public static RSSContentFragment newInstance(String title, String link, String desc, String pubDate, boolean openLinkInApp) {
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("desc", desc);
        args.putString("pubDate", pubDate);
        args.putBoolean("openLinkInApp", openLinkInApp);
        final RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String link = args.getString("link");
        final boolean openLinkInApp = args.getBoolean("openLinkInApp");
        final View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        final TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("pubDate"));
        webView = (WebView) view.findViewById(R.id.content);
        // Only in-app mode contributes menu items, so refresh is absent in the other mode.
        setHasOptionsMenu(openLinkInApp);
        if (openLinkInApp && link != null && !link.equals("")) {
            // With a WebViewClient set, links followed in the page load inside this WebView
            // instead of going to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        } else {
            // The entry link is the base URL, so relative links and images in the description
            // resolve against it. A null or empty link also lands in this branch.
            webView.loadDataWithBaseURL(link, args.getString("desc"), "text/html", "utf-8", null);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BrowserUtils.openUrl(getActivity(), link);
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the link, a short error toast is shown instead of
                        // the exception escaping.
                        Toast.makeText(getActivity(), R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // webView is set in onCreateView, and the refresh item only exists in in-app mode,
            // where that view has loaded the link.
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
