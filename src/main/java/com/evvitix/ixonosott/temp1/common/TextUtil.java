/*
 * Predicts how tall a block of text will be before it is laid out, and starts EmojiCompat with a
 * downloadable emoji font. Each measure method configures one of two shared offscreen TextViews,
 * picks a line-spacing multiplier from dimen resources, runs a measure pass and returns the
 * measured height. The views, layout params and TypedValue are static and built from the
 * application context when the class loads. Each call therefore overwrites the settings left by
 * the previous call on the same view.
 */
package com.evvitix.ixonosott.temp1.common;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosottlibrary.utils.LogUtils;

public class TextUtil {

    public static final String TAG = TextUtil.class.getSimpleName();
    /**
     * A reusable output buffer for resource lookups; both measure methods overwrite it before
     * reading it.
     */
    private static TypedValue sLineSpacing = new TypedValue();
    private static final Context sContext = MainApplication.getContext();
    /**
     * Two separate views are kept so that the fixed line count set on this one never constrains
     * the text-based measurement done on the other.
     */
    private static final TextView sTextViewLines = new TextView(sContext);
    private static final TextView sTextViewHeight = new TextView(sContext);
    private static final ViewGroup.LayoutParams sLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * setLines fixes the height to exactly `lines` lines whatever the content. The result
     * therefore depends only on lines, textSize in pixels and the multiplier: 1 uses the
     * single-line value, and 3 uses the multi-line value.
     */
    public static int getViewHeightByLineCount(int lines, int textSize, int width) {

        sTextViewLines.setLayoutParams(sLayoutParams);
        sTextViewLines.setLines(lines);
        sTextViewLines.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // resolveRefs is true, so a dimen that points to another resource is followed before
        // getFloat reads it.
        sContext.getResources().getValue(lines > 1 ? R.dimen.line_spacing_multiplier_multi_line : R.dimen.line_spacing_multiplier_single_line, sLineSpacing, true);
        // No extra spacing is added; only the multiplier scales the line height.
        sTextViewLines.setLineSpacing(0f, sLineSpacing.getFloat());
        // AT_MOST lets the text wrap at the given width, and UNSPECIFIED lets the view report its
        // full natural height.
        sTextViewLines.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return sTextViewLines.getMeasuredHeight();
    }

    /**
     * Here the real text is wrapped at the given width, so the height grows with the number of
     * wrapped lines. fullDescription chooses only the spacing multiplier, not a line count.
     */
    public static int getViewHeightByText(String description, int textSize, int width, boolean fullDescription) {

        sTextViewHeight.setLayoutParams(sLayoutParams);
        sTextViewHeight.setText(description, TextView.BufferType.NORMAL);
        sTextViewHeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        sContext.getResources().getValue(fullDescription ? R.dimen.line_spacing_multiplier_multi_line : R.dimen.line_spacing_multiplier_single_line, sLineSpacing, true);
        sTextViewHeight.setLineSpacing(0f, sLineSpacing.getFloat());
        sTextViewHeight.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return sTextViewHeight.getMeasuredHeight();
    }

    public static void initEmojiCompat() {
        // The font is requested by name from the Google Play services font provider, and the
        // certificate array is used to verify that provider.
        FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.Config config = new FontRequestEmojiCompatConfig(sContext, fontRequest);
        // setReplaceAll(true) makes EmojiCompat render every emoji it supports with its own font,
        // not only those the system font lacks.
        config.setReplaceAll(true)
                .registerInitCallback(new EmojiCompat.InitCallback() {
                    @Override
                    public void onInitialized() {
                        LogUtils.i(TAG, "EmojiCompat initialized");
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        LogUtils.e(TAG, "EmojiCompat initialization failed", throwable);
                    }
                });
        // init starts loading the font asynchronously, and the callbacks above only log whether it
        // succeeded or failed.
        EmojiCompat.init(config);
    }
}
