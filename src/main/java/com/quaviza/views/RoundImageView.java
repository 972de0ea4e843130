/*
 * An ImageView that clips its drawing to a rounded rectangle or, when the oval attribute is set,
 * to an oval filling the view. Corner radii come from XML attributes, and onDraw rebuilds the clip
 * path from the current size every time.
 */
package com.quaviza.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quaviza.nbvolunteer.R;

/**
 * @Description 圆角/圆形图片
 * @ClassName RoundImageView
 */
public class RoundImageView extends ImageView {
	// 左上、右上、右下、左下，每角两个值
	private float[] mRadii;
	private boolean mOval;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 未设置的角默认 5dp
		float radius = 5 * getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		float leftTop = a.getDimension(R.styleable.RoundImageView_sriv_left_top_corner_radius, radius);
		float rightTop = a.getDimension(R.styleable.RoundImageView_sriv_right_top_corner_radius, radius);
		float rightBottom = a.getDimension(R.styleable.RoundImageView_sriv_right_bottom_corner_radius, radius);
		float leftBottom = a.getDimension(R.styleable.RoundImageView_sriv_left_bottom_corner_radius, radius);
		// addRoundRect takes an x and a y radius per corner, so each value is repeated.
		mRadii = new float[] { leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom };
		mOval = a.getBoolean(R.styleable.RoundImageView_sriv_oval, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		if (mOval) {
			// The oval ignores the corner radii.
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		// save and restore keep the clip from reaching any drawing done after this view's own.
		canvas.restore();
	}
}
