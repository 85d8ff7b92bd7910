/*
 * Loads URLs or drawables into image views through Glide, with sizes and radii converted from dp
 * by DensityUtil. Each placeholder resource is first turned into a drawable, which also serves as
 * the error image. Every method only starts a load and returns at once; Glide fills the view
 * later.
 */
package cn.calsaza.function.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.calsaza.uikit.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide; sizes and radii are in dp. Placeholders are handed to Glide as
 * drawables: its own resource loading needs appcompat, which the app does not use.
 */
public class GlideUtils {

    /**
     * Center-cropped with rounded corners, showing the placeholder until it is loaded.
     */
    public static void load(Context context, String url, int radius, int placeholderRes, ImageView imageView) {
        Drawable placeholder = ResourceUtils.getDrawable(context, placeholderRes);
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped image. The
        // radius is at least 1 px because RoundedCorners rejects 0, so 0 dp still loads.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder)
                        .transform(new CenterCrop(), new RoundedCorners(Math.max(1, DensityUtil.dip2px(context, radius)))))
                .into(imageView);
    }

    public static void loadCircle(Context context, int width, int height, String url, ImageView imageView) {
        // Uses the home circle shape as the placeholder.
        loadCircle(context, width, height, url, R.drawable.shape_holder_home_circle, imageView);
    }

    public static void loadCircle(Context context, int width, int height, String url, int placeholderRes, ImageView imageView) {
        Drawable placeholder = ResourceUtils.getDrawable(context, placeholderRes);
        // Circle-crops at a fixed pixel size, so 40 dp at density 3 loads at 120 px.
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder)
                        .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height)))
                .into(imageView);
    }

    /**
     * At a fixed size with rounded corners; a thumbnail of thumbnailPercent of that size shows
     * first.
     */
    public static void loadFixRound(Context context, int radius, int width, int height, String url, int thumbnailPercent,
                                    int placeholderRes, ImageView imageView) {
        Drawable placeholder = ResourceUtils.getDrawable(context, placeholderRes);
        // One options object carries size, crop and placeholder for both the full load and the
        // thumbnail.
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder)
                .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height))
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, DensityUtil.dip2px(context, radius))));
        // The clone keeps the multiplier off the full load. thumbnailPercent 10 in a 240 px box
        // gives a 24 px thumbnail first; values outside 0 to 100 make Glide reject the multiplier.
        Glide.with(context).load(url).apply(options)
                .thumbnail(Glide.with(context).load(url).apply(options.clone().sizeMultiplier(thumbnailPercent / 100f)))
                .into(imageView);
    }

    public static void loadCircle(Context context, int width, int height, Drawable drawable, ImageView imageView) {
        // Has no placeholder or error image; only the given drawable is cropped and sized.
        Glide.with(context).load(drawable)
                .apply(RequestOptions.circleCropTransform()
                        .override(DensityUtil.dip2px(context, width), DensityUtil.dip2px(context, height)))
                .into(imageView);
    }
}
