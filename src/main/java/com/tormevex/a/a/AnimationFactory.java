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
		int type = (int)(Math.random() * 5) + 66;
		return type;
	}

	public static d create(int type) {
		d animation = null;
		
		// 70 and any unlisted value fall to default and build the same type as 68. 65 is reachable
		// only by passing it explicitly.
		switch (type) {
		case 66:
			animation = new g();
			break;
		case 65:
			animation = new c();
			break;
		case 69:
			animation = new a();
			break;
		case 67:
			animation = new SlideAnimation();
			break;
		case 68:
			animation = new b();
			break;
		default:
			animation = new b();
			break;
		}

		return animation;
	}
}
