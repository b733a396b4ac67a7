/*
 * Maps integer type codes to new BaseAnimation instances, and randomType picks a code from 66 to
 * 70. Unlisted codes, including 70, fall through to a zoom.
 */
package com.tormevex.a.a;

/**
 * 动画工厂
 * 
 */
public class AnimationFactory {
	
	/**
	 * 随机显示动画，返回66到70之间的类型
	 */
	public static int randomType(){
		// Math.random() is below 1, so the cast gives 0 to 4; for example, 0.93 becomes 4, which
		// yields 70.
		return (int)(Math.random() * 5) + 66;
	}

	public static BaseAnimation create(int type) {
		BaseAnimation animation = null;
		
		switch (type) {
		case 66:
			animation = new VerticalSlideAnimation();
			break;
		case 65:
			animation = new SpinAnimation();
			break;
		case 69:
			animation = new FadeAnimation();
			break;
		case 67:
			animation = new SlideAnimation();
			break;
		case 68:
			animation = new ZoomAnimation();
			break;
		default:
			animation = new ZoomAnimation();
			break;
		}

		return animation;
	}
}
