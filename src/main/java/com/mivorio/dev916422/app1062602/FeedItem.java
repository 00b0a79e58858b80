/*
 * Holds one entry's display values, filled through Builder, and shows them in a holder in bind.
 * bind sets the texts, loads the photo with Glide, then colours the row from the palette kept for
 * its position in the shared PaletteStore. When none is kept yet, a second Glide request for the
 * same URL decodes a Palette, stores it at that position and recolours the row. The holder keeps
 * that request so its next bind can clear it.
 */
package com.mivorio.dev916422.app1062602;

import android.content.Context;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.Request;

import java.io.InputStream;
import java.util.Date;

/**
 * One feed entry in the list: title, summary, date and photo, on the colour of the photo's palette.
 */
public final class FeedItem implements BindableItem {
    private CharSequence title;
    private String summary;
    private Date date;
    private String thumbUrl;
    /**
     * Glide cache signature: with the URL it keys both the photo and its palette, so a new
     * signature loads both again.
     */
    private Key thumbSignature;
    private int thumbPlaceholder;
    private String imageUrl;
    private Key imageSignature;
    private int imagePlaceholder;
    private int itemStyle;
    private int imageStyle;
    /**
     * Palettes by list position, shared with other items built on the same store; it must be set,
     * as bind reads it without a null check.
     */
    private PaletteStore paletteStore;
    private Context context;
    /**
     * The key into paletteStore, so it must be the row's position in the current list.
     */
    private int position;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;
    /**
     * Background used when the palette is missing or has no swatch for any target.
     */
    private int accentColor;

    @Override
    public final void bind(final BindingViewHolder holder, BindingViewProvider photoViewProvider) {
        final View root = holder.binding.getRoot();
        ((TextView) root.findViewById(R.id.title)).setText(title);
        final TextView summaryView = (TextView) root.findViewById(R.id.summary);
        summaryView.setText(summary);
        // Only null hides the summary; an empty string keeps the view shown.
        summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(R.id.date)).setText(date == null ? "" : DateUtils.relative(date, new Date()));

        // The photo, with the thumbnail shown while it loads; either alone when the other is missing.
        final boolean hasImage = imageUrl != null && !imageUrl.equals("");
        final boolean hasThumb = thumbUrl != null && !thumbUrl.equals("");
        // The full image wins when present: with image "" and thumb "t.jpg", the thumbnail is the
        // photo, with its own placeholder and signature.
        final String photoUrl = hasImage ? imageUrl : thumbUrl;
        DrawableRequestBuilder<String> photoRequest = Glide.with(context).load(photoUrl)
                .placeholder(hasImage ? imagePlaceholder : thumbPlaceholder)
                .signature(hasImage ? imageSignature : thumbSignature);
        // The thumbnail is loaded as a quick preview only when both exist; Glide shows it until
        // the full image is ready.
        if (hasImage && hasThumb)
            photoRequest = photoRequest.thumbnail(Glide.with(context).load(thumbUrl).signature(thumbSignature));
        photoRequest.into((ImageView) photoViewProvider.provideView(holder.binding));

        // A reused holder may still wait for the palette of the row it showed before.
        final Request previous = holder.getRequest();
        // Cleared so a palette still loading for the row shown before can't paint this row with
        // the other photo's colours.
        if (previous != null)
            previous.clear();
        holder.setRequest(null);

        final Palette palette = paletteStore.getPalette(position);
        // Applied even when null, so a reused row drops the previous row's background for the
        // accent colour.
        applyPalette(root, palette);
        if (palette == null && photoUrl != null && !photoUrl.equals("")) {
            final int itemPosition = position;
            final PaletteTarget target = new PaletteTarget(new PaletteLoadListener() {
                @Override
                public void onPaletteLoaded(Palette loaded) {
                    paletteStore.setPalette(itemPosition, loaded);
                    applyPalette(root, loaded);
                }

                @Override
                public void onPaletteIndexed(Palette loaded, int index) {
                }
            });
            final ResourceDecoder<InputStream, Palette> decoder = new PaletteStreamDecoder(
                    new PaletteStreamDeserializer(), new StreamBitmapDecoder(context));
            // Reads the photo URL again as a Palette: the source stream and the encoded palette
            // are both disk-cached, a cached palette file is read back through the same decoder,
            // and the photo's signature keeps both entries in step.
            Glide.with(context)
                    .using(Glide.buildStreamModelLoader(String.class, context), InputStream.class)
                    .load(photoUrl)
                    .as(Palette.class)
                    .decoder(decoder)
                    .cacheDecoder(new FileToStreamDecoder<>(decoder))
                    .encoder(new PrefixedPaletteEncoder(new PaletteSerializer()))
                    .sourceEncoder(new StreamEncoder())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(hasImage ? imageSignature : thumbSignature)
                    .into(target);
            // Kept on the holder so the next bind of this holder can clear it.
            holder.setRequest(target.getRequest());
        }

        // Both listeners are called without a null check, so the Builder must set them; they get
        // the holder, not this item.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(holder);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener.onItemLongClick(holder);
            }
        });
    }

    /**
     * Colours the item with the first custom target's swatch the palette has, else the accent
     * colour.
     */
    private void applyPalette(View root, Palette palette) {
        // The first target, in the order the palette lists them, that has a swatch decides; e.g.
        // with none for FIRST but one for SECOND, SECOND's colour is used.
        Palette.Swatch swatch = null;
        if (palette != null)
            for (Target target : palette.getTargets())
                if (swatch == null)
                    swatch = palette.getSwatchForTarget(target);
        root.setBackgroundColor(swatch != null ? swatch.getRgb() : accentColor);
        // Text colours change only with a swatch; Palette picks its title and body colours to read
        // on its rgb.
        if (swatch != null) {
            ((TextView) root.findViewById(R.id.title)).setTextColor(swatch.getTitleTextColor());
            ((TextView) root.findViewById(R.id.summary)).setTextColor(swatch.getBodyTextColor());
            ((TextView) root.findViewById(R.id.date)).setTextColor(swatch.getBodyTextColor());
        }
    }

    /**
     * Every setter writes into one FeedItem and build returns that same object, so a builder
     * serves one item; unset fields stay null or 0.
     */
    public static final class Builder {
        private final FeedItem item = new FeedItem();

        public Builder setTitle(CharSequence title) {
            item.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            item.summary = summary;
            return this;
        }

        public Builder setDate(Date date) {
            item.date = date;
            return this;
        }

        public Builder setThumbnail(String url, Key signature, int placeholderResId) {
            item.thumbUrl = url;
            item.thumbSignature = signature;
            item.thumbPlaceholder = placeholderResId;
            return this;
        }

        public Builder setImage(String url, Key signature, int placeholderResId) {
            item.imageUrl = url;
            item.imageSignature = signature;
            item.imagePlaceholder = placeholderResId;
            return this;
        }

        public Builder setItemStyle(int itemStyle) {
            item.itemStyle = itemStyle;
            return this;
        }

        public Builder setImageStyle(int imageStyle) {
            item.imageStyle = imageStyle;
            return this;
        }

        public Builder setPaletteStore(PaletteStore paletteStore) {
            item.paletteStore = paletteStore;
            return this;
        }

        public Builder setContext(Context context) {
            item.context = context;
            return this;
        }

        public Builder setPosition(int position) {
            item.position = position;
            return this;
        }

        public Builder setClickListener(ItemClickListener clickListener) {
            item.clickListener = clickListener;
            return this;
        }

        public Builder setLongClickListener(ItemLongClickListener longClickListener) {
            item.longClickListener = longClickListener;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            item.accentColor = accentColor;
            return this;
        }

        public FeedItem build() {
            return item;
        }
    }
}
