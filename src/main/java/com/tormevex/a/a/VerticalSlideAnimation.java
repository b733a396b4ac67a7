/*
 * Builds a vertical slide pair; every delta is a fraction of the view's own size, and X never
 * moves.
 */
package com.tormevex.a.a;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 上下滑动动画：从下方滑入，向下方滑出
 */
class VerticalSlideAnimation extends BaseAnimation {

	@Override
	public Animation createEnterAnimation(int width) {
		// Y starts at 1.0, one full height below the view's place, and ends at 0. A 200 px tall
		// view therefore rises 200 px.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}

	@Override
	public Animation createExitAnimation(int width) {
		// This mirrors enter: Y moves from 0 down to one full height, taking the view out of its
		// own area.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0F);
		animation.setDuration(DEFAULT_ANIMATION_DURATION);
		return animation;
	}
}
