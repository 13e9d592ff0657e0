package com.evvitix.ixonosott.temp1.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosottlibrary.data.ImageData;
import com.evvitix.ixonosottlibrary.data.ImagesData;
import com.evvitix.ixonosottlibrary.utils.DisplayUtils;

import java.util.List;

/**
 * Picks image urls from the image lists the server sends, and tints icons.
 * <p>
 * Each size constant names an image type and the width the image is shown at, in percent of
 * the display width: LOGO_7_32 is a "logo" shown at 7.32 % of the display width. The getters
 * look only at images of their own type ("logo", "epg_image", "poster", "capture", "genre").
 */
public class ImageUtil {

    public static final String TAG = ImageUtil.class.getSimpleName();

    public static final float LOGO_7_32 = 7.32f;
    public static final float LOGO_16_1 = 16.1f;
    public static final float LOGO_24_0 = 24.0f;
    public static final float EPG_IMAGE_20_0 = 20.0f;
    public static final float POSTER_24_0 = 24.0f;
    public static final float CAPTURE_18_0 = 18.0f;
    public static final float GENRE_35_0 = 35.0f;

    private static final String TYPE_LOGO = "logo";
    private static final String TYPE_EPG_IMAGE = "epg_image";
    private static final String TYPE_POSTER = "poster";
    private static final String TYPE_CAPTURE = "capture";
    private static final String TYPE_GENRE = "genre";

    public static String getChannelLogo(List<ImagesData> images, float size) {
        return getImageUrl(images, TYPE_LOGO, size);
    }

    public static String getEpgImage(List<ImagesData> images, float size) {
        return getImageUrl(images, TYPE_EPG_IMAGE, size);
    }

    public static String getVodPoster(List<ImagesData> images, float size) {
        return getImageUrl(images, TYPE_POSTER, size);
    }

    public static String getVodScreenCapture(List<ImagesData> images, float size) {
        return getImageUrl(images, TYPE_CAPTURE, size);
    }

    public static String getVodLogo(List<ImagesData> images, float size) {
        return getImageUrl(images, TYPE_LOGO, size);
    }

    public static String getVodProviderLogo(List<ImagesData> images, float size) {
        return getImageUrl(images, TYPE_LOGO, size);
    }

    public static String getVodGenreImage(List<ImagesData> images, float size) {
        return getImageUrl(images, TYPE_GENRE, size);
    }

    /**
     * The tint follows the color's states when the color is a selector.
     */
    public static void tintDrawable(Context context, Drawable drawable, int colorResId) {
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorResId));
    }

    public static void tintImageView(Context context, ImageView imageView, int colorResId) {
        ImageViewCompat.setImageTintList(imageView, ContextCompat.getColorStateList(context, colorResId));
    }

    /**
     * Among the copies of the given type, returns the url of the narrowest copy at least as wide
     * as the wanted width, or of the widest copy when none is wide enough. Returns "" when there
     * is no copy of that type.
     */
    private static String getImageUrl(List<ImagesData> images, String type, float size) {
        float wantedWidth = DisplayUtils.getDisplayWidthInPx(MainApplication.getContext()) * size / 100;
        ImageData chosen = null;
        for (ImagesData imagesData : images) {
            if (imagesData.getType().equals(type)) {
                for (ImageData copy : imagesData.getCopiesData()) {
                    if (chosen == null
                            || (chosen.getWidth() < wantedWidth && copy.getWidth() > chosen.getWidth())
                            || (copy.getWidth() >= wantedWidth && copy.getWidth() < chosen.getWidth())) {
                        chosen = copy;
                    }
                }
            }
        }
        return chosen != null ? chosen.getUrl() : "";
    }
}
