/*
 * Swaps two views with an animation: the view to hide grows to double size while fading out, and
 * the view to show fades in, each over 300 ms. When the hide animation ends or is cancelled, both
 * views return to normal scale and full alpha, the hidden view becomes GONE, and the optional
 * callback runs.
 */
package com.lannovik.dida.droid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PraiseAnimatorDelegate {

	private static final int ANIMATOR_TIME = 300;

	private View toDisplayView;

	private View toHideView;

	private Callback mCallback;

	public PraiseAnimatorDelegate(View toDisplayView, View toHideView,
			Callback callback) {
		this.toDisplayView = toDisplayView;
		this.toHideView = toHideView;
		mCallback = callback;
	}

	public void start() {
		toDisplayView.setVisibility(View.VISIBLE);
		toDisplayView.setScaleX(1.0f);
		toDisplayView.setScaleY(1.0f);
		// Pivots come from the current size, so the views need to be laid out already; a view with
		// zero width scales from its top-left corner.
		toDisplayView.setPivotX(toDisplayView.getWidth() / 2);
		toDisplayView.setPivotY(toDisplayView.getHeight() / 2);

		toHideView.setVisibility(View.VISIBLE);
		toHideView.setScaleX(1.0f);
		toHideView.setScaleY(1.0f);
		toHideView.setPivotX(toHideView.getWidth() / 2);
		toHideView.setPivotY(toHideView.getHeight() / 2);
		ObjectAnimator toHideScaleXAnim = ObjectAnimator.ofFloat(toHideView,
				"scaleX", 1.f, 2.f);
		toHideScaleXAnim.setDuration(ANIMATOR_TIME);
		toHideScaleXAnim.setInterpolator(new LinearInterpolator());
		ObjectAnimator toHideScaleYAnim = ObjectAnimator.ofFloat(toHideView,
				"scaleY", 1.f, 2.f);
		toHideScaleYAnim.setDuration(ANIMATOR_TIME);
		toHideScaleYAnim.setInterpolator(new LinearInterpolator());
		ObjectAnimator toHideAlphaAnim = ObjectAnimator.ofFloat(toHideView,
				"alpha", 1.f, 0.f);
		toHideAlphaAnim.setDuration(ANIMATOR_TIME);
		toHideAlphaAnim.setInterpolator(new LinearInterpolator());

		// Only the three hide animations belong to this set, so the listener and its reset follow
		// the hide view's timing.
		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(ANIMATOR_TIME);
		animSet.addListener(new AnimatorListenerAdapter() {

			// Cancel applies the same reset as end, so a stopped set still leaves both views in
			// their final state.
			@Override
			public void onAnimationCancel(Animator animation) {

				toDisplayView.setVisibility(View.VISIBLE);
				toDisplayView.setScaleX(1.0f);
				toDisplayView.setScaleY(1.0f);
				toDisplayView.setAlpha(1.0f);

				toHideView.setVisibility(View.GONE);
				toHideView.setScaleX(1.0f);
				toHideView.setScaleY(1.0f);
				toHideView.setAlpha(1.0f);
				if (null != mCallback) {
					mCallback.callback();
				}
				super.onAnimationCancel(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				toDisplayView.setVisibility(View.VISIBLE);
				toDisplayView.setScaleX(1.0f);
				toDisplayView.setScaleY(1.0f);
				toDisplayView.setAlpha(1.0f);

				toHideView.setVisibility(View.GONE);
				toHideView.setScaleX(1.0f);
				toHideView.setScaleY(1.0f);
				toHideView.setAlpha(1.0f);
				if (null != mCallback) {
					mCallback.callback();
				}
				super.onAnimationEnd(animation);
			}
		});
		animSet.playTogether(toHideScaleXAnim, toHideScaleYAnim,
				toHideAlphaAnim);
		animSet.start();

		// The fade-in is started on its own, outside the set, so cancelling the set does not stop
		// it. It starts at alpha 0, so the shown view is at first invisible even though it was
		// made VISIBLE.
		ObjectAnimator toDisplayAnim = ObjectAnimator.ofFloat(toDisplayView,
				"alpha", 0.f, 1.f);
		toDisplayAnim.setDuration(ANIMATOR_TIME);
		toDisplayAnim.setInterpolator(new LinearInterpolator());
		toDisplayAnim.start();
	}

	/**
	 * Told when the swap has finished; the delegate skips it when it is null.
	 */
	public static interface Callback {
		public void callback();
	}

}
