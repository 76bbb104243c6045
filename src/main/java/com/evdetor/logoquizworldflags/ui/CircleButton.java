/*
 * Draws a round button behind its image: a filled circle and a translucent ring that grows outward
 * while pressed. The ring's radius is driven by an ObjectAnimator on the animationProgress
 * property, whose setter redraws the view on each frame. Sizes are worked out in onSizeChanged and
 * used in onDraw. Colors come from setColor, which also derives a lighter fill for the pressed
 * state.
 */
package com.evdetor.logoquizworldflags.ui;

import static java.lang.Math.min;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evdetor.logoquizworldflags.R;

public class CircleButton extends ImageView {
	private int color = Color.BLACK;

	private int innerRadius;
	private int outerRadius;

	private Paint fillPaint;
	private Paint strokePaint;

	private int strokeWidth;

	private int pressedColor;

	private int centerX;
	private int centerY;

	private ObjectAnimator animator;

	private float animationProgress;

	public CircleButton(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Adds amount to each RGB channel and caps each at 255, keeping alpha. Example: (250, 100,
	 * 0) with 10 gives (255, 110, 10).
	 */
	private int lightenColor(int color, int amount) {
		int red = Color.red(color) + amount;
		int green = Color.green(color) + amount;
		int blue = Color.blue(color) + amount;
		int alpha = Color.alpha(color);

		return Color.argb(min(255, alpha), min(255, red), min(255, green),
				min(255, blue));
	}

	public void setColor(int color) {
		this.color = color;
		// The pressed fill adds 10 to each channel, so black (0, 0, 0) becomes (10, 10, 10).
		this.pressedColor = lightenColor(color, 10);

		this.fillPaint.setColor(this.color);
		this.strokePaint.setColor(this.color);
		// Set after setColor because setColor replaces the alpha; 75 of 255 makes the ring
		// translucent.
		this.strokePaint.setAlpha(75);

		invalidate();
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		// Guards against a call before initAttributes has created the paint.
		if (this.fillPaint != null)
			this.fillPaint.setColor(pressed ? pressedColor : color);

		if (pressed)
			this.animatePress();
		else
			this.animateRelease();
	}

	@SuppressLint("NewApi")
	private void initAttributes(Context context, AttributeSet attrs) {
		setFocusable(true);
		setScaleType(ScaleType.CENTER_INSIDE);
		setClickable(true);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);

		// Default ring width of 8 dp converted to pixels, replaced by cb_strokeWidth when that
		// attribute is given.
		strokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
						.getDisplayMetrics());

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CircleButton);
			color = a.getColor(R.styleable.CircleButton_cb_color, Color.BLACK);

			strokeWidth = (int) a.getDimension(
					R.styleable.CircleButton_cb_strokeWidth, strokeWidth);
			a.recycle();
		}

		setColor(color);
		strokePaint.setStrokeWidth(strokeWidth);

		int animationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		// The animator finds getAnimationProgress and setAnimationProgress by this property name,
		// so renaming them breaks the animation. The real start and end values are set on each
		// press or release.
		animator = ObjectAnimator.ofFloat(this, "animationProgress", 0f, 0f);
		animator.setDuration(animationDuration);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2;
		centerY = h / 2;
		outerRadius = min(w, h) / 2;
		// Example with a 100 x 100 view and stroke 8: outer is 50, inner is 50 - 8 - 4 = 38, and
		// the fill drawn later has radius 42.
		innerRadius = outerRadius - this.strokeWidth - this.strokeWidth / 2;
	}

	public float getAnimationProgress() {
		return animationProgress;
	}

	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		invalidate();
	}

	private void animatePress() {
		// Starts from the current progress, so a press during a release animation grows from where
		// the ring is.
		animator.setFloatValues(this.animationProgress,
				(float) this.strokeWidth);
		animator.start();
	}

	private void animateRelease() {
		animator.setFloatValues((float) this.strokeWidth, 0f);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is drawn first and the fill over it. With the numbers above, the stroke is
		// centered on a radius from 38 to 46. At rest it covers 34 to 42, hidden under the fill of
		// radius 42. Fully pressed it covers 42 to 50, just inside the view edge. The image is
		// drawn last, on top.
		canvas.drawCircle(centerX, centerY, innerRadius + animationProgress,
				this.strokePaint);
		canvas.drawCircle(centerX, centerY, outerRadius - strokeWidth,
				this.fillPaint);
		super.onDraw(canvas);
	}
}
