/*
 * Photo page built from its arguments. newInstance packs the path, title, caption and caption flag
 * into a Bundle. onCreateView fills the layout from it and asks the ImageCache for the photo.
 * setCaptionVisibility writes the flag back, so a rebuilt view starts the same way.
 */
package com.mivorio.dev916422.app1062602;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * One photo page: the photo with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment {
    private ImageCache imageCache;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
        final Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionsVisible", captionsVisible);
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // Not stored in the arguments, so a fragment recreated by the system has no cache and
        // onCreateView falls back to the shared instance.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String path = args.getString("path");
        final View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
        captionLayout = view.findViewById(R.id.caption_layout);
        captionLayout.setVisibility(args.getBoolean("captionsVisible") ? View.VISIBLE : View.GONE);

        final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo);
        // The tag names the path a pending load is for. It is cleared when the drawable came
        // straight from the cache, since then no load is pending.
        photoView.setTag(path);
        // Long-pressing the photo opens this fragment's context menu.
        registerForContextMenu(photoView);
        if (imageCache == null)
            imageCache = ImageCache.getInstance(getActivity());
        final BitmapDrawable drawable = imageCache.loadDrawable(path, new PhotoViewLoadCallback(photoView, path));
        if (drawable != null) {
            photoView.setImageDrawable(drawable);
            photoView.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the caption, fading it when animate is set.
     */
    public void setCaptionVisibility(boolean visible, boolean animate) {
        getArguments().putBoolean("captionsVisible", visible);
        // Before the view exists only the argument changes; onCreateView reads it later.
        if (captionLayout == null)
            return;
        captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            // The alpha runs from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
            final AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(300);
            captionLayout.startAnimation(fade);
        }
    }
}
