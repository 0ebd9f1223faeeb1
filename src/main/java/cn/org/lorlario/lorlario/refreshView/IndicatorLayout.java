/*
 * Small overlay showing an arrow image that slides in and out and flips to indicate pull state.
 * The mode picks the slide animations and background, and for PULL_FROM_END it turns the arrow
 * upside down. Visibility is driven by the animation listener callbacks rather than set directly
 * by show and hide.
 */
package cn.org.lorlario.lorlario.refreshView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.org.lorlario.lorlario.R;

public class IndicatorLayout extends FrameLayout implements Animation.AnimationListener {

	private ImageView arrowView;

	private Animation showAnimation;

	private Animation hideAnimation;

	private final Animation flipDownAnimation;

	private final Animation flipUpAnimation;

	public IndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
		super(context);

		this.arrowView = new ImageView(context);
		Drawable drawable = getResources().getDrawable(R.drawable.ptr_flip);
		arrowView.setImageDrawable(drawable);
		int p = getResources().getDimensionPixelSize(
				R.dimen.indicator_internal_padding);
		arrowView.setPadding(p, p, p, p);
		addView(arrowView);

		int showId, hideId;
		switch (mode) {

		case PULL_FROM_END:
			showId = R.anim.slide_in_from_bottom;
			hideId = R.anim.slide_out_to_bottom;
			setBackgroundResource(R.drawable.indicator_bg_bottom);

			// Rotate Arrow so it's pointing the correct direction
			arrowView.setScaleType(ImageView.ScaleType.MATRIX);
			// The rotation pivots on the drawable's centre, so the flipped arrow stays in place
			// within the MATRIX scale type.
			Matrix matrix = new Matrix();
			matrix.setRotate(180,
					drawable.getIntrinsicWidth() / 2f,
					drawable.getIntrinsicHeight() / 2f);
			arrowView.setImageMatrix(matrix);
			break;
		default:
			showId = R.anim.slide_in_from_top;
			hideId = R.anim.slide_out_to_top;
			setBackgroundResource(R.drawable.indicator_bg_top);
			break;
		}

		showAnimation = AnimationUtils.loadAnimation(context, showId);
		showAnimation.setAnimationListener(this);

		hideAnimation = AnimationUtils.loadAnimation(context, hideId);
		hideAnimation.setAnimationListener(this);

		LinearInterpolator interpolator = new LinearInterpolator();
		flipDownAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipDownAnimation.setInterpolator(interpolator);
		flipDownAnimation.setDuration(150);
		// With fill-after, the arrow keeps its final angle after the 150 ms rotation ends.
		flipDownAnimation.setFillAfter(true);

		flipUpAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipUpAnimation.setInterpolator(interpolator);
		flipUpAnimation.setDuration(150);
		flipUpAnimation.setFillAfter(true);
	}

	/**
	 * While an animation is running, only the show animation counts as showing; otherwise the
	 * current visibility decides.
	 */
	public final boolean isShowing() {
		Animation animation = getAnimation();
		if (animation != null) {
			return showAnimation == animation;
		}
		return getVisibility() == VISIBLE;
	}

	public void hide() {
		startAnimation(hideAnimation);
	}

	public void show() {
		// Clearing the arrow's animation resets it to its unrotated orientation before the view
		// reappears.
		arrowView.clearAnimation();
		startAnimation(showAnimation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The hide animation ends with GONE and the show animation with VISIBLE. Clearing the
		// animation afterwards lets isShowing fall back to checking visibility.
		if (animation == hideAnimation) {
			arrowView.clearAnimation();
			this.setVisibility(View.GONE);
		} else if (animation == showAnimation) {
			this.setVisibility(View.VISIBLE);
		}
		clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Each animation start, including hide, makes the view visible so that the animation can
		// be seen.
		setVisibility(View.VISIBLE);
	}

	public void rotateArrowDown() {
		arrowView.startAnimation(flipDownAnimation);
	}

	public void rotateArrowUp() {
		arrowView.startAnimation(flipUpAnimation);
	}

}
