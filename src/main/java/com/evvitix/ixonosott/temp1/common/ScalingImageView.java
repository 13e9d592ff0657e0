/*
 * Image view whose measured height follows its measured width through the drawable's aspect ratio,
 * so the whole image fits at full width.
 */
package com.evvitix.ixonosott.temp1.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ScalingImageView extends ImageView {

	public ScalingImageView(Context context) {
		super(context);
	}

	public ScalingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScalingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// height follows the width using the drawable's aspect ratio
			float ratio = ((float) drawable.getIntrinsicWidth())
					/ ((float) drawable.getIntrinsicHeight());

			// Worked example: a 1200x800 drawable gives ratio 1.5, so a 600 px width spec yields
			// an exact 400 px height spec.
			int scaledHeight = View.MeasureSpec.makeMeasureSpec(
					(int) (View.MeasureSpec.getSize(widthMeasureSpec) / ratio),
					View.MeasureSpec.EXACTLY);
			
			super.onMeasure(widthMeasureSpec, scaledHeight);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
