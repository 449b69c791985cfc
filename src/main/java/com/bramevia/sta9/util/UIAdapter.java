/*
 * Picks text sizes from the screen width through fixed thresholds; the height argument is never
 * read.
 */
package com.bramevia.sta9.util;

public class UIAdapter {
	
	/**
	 * The first threshold the width fits decides the size; e.g. w=720 fails 240, 320, 480 and 540
	 * and gives 18 at 800.
	 */
	public static int contentFontSize(int w,int h){
		int fontSize = 20;
		if (w <= 240) {// 320*240分辨率
			fontSize = 10;
		} else if (w <= 320) {// 320*480分辨率
			fontSize = 12;
		} else if (w <= 480) {// 480*640分辨率
			fontSize = 16;
		} else if (w <= 540) {// 540*960
			fontSize = 17;
		} else if (w <= 800) {// 800*1280分辨率
			fontSize = 18;
		}else {// 1080*1920 及以上分辨率
			fontSize = 20;
		}
		return fontSize;
	}
	/**
	 * Widths above 540 keep the default 14, so 720 and 1080 get the same size.
	 */
	public static int netFontSize(int w, int h) {
		int fontSize = 14;
		if (w <= 240) {// 320*240分辨率
			fontSize = 7;
		} else if (w <= 320) {// 320*480分辨率
			fontSize = 9;
		} else if (w <= 480) {// 480*640分辨率
			fontSize = 12;
		} else if (w <= 540) {// 540*960
			fontSize = 13;
		} 
		return fontSize;
	}

	/**
	 * Widths above 540 keep the default 20.
	 */
	public static int FontSize(int w, int h) {
		int fontSize = 20;
		if (w <= 240) {// 320*240分辨率
			fontSize = 10;
		} else if (w <= 320) {// 320*480分辨率
			fontSize = 12;
		} else if (w <= 480) {// 480*640分辨率
			fontSize = 15;
		} else if (w <= 540) {// 540*960
			fontSize = 17;
		} 
		return fontSize;
	}
	
	/**
	 * Unlike the sizes above, this one has a separate 800 step: 720 gives 12, and widths above 800
	 * give 15.
	 */
	public static int youFontSize(int w, int h) {
		int fontSize = 12;
		if (w <= 240) {// 320*240分辨率
			fontSize = 8;
		} else if (w <= 320) {// 320*480分辨率
			fontSize = 9;
		} else if (w <= 480) {// 480*640分辨率
			fontSize = 10;
		} else if (w <= 540) {// 540*960
			fontSize = 11;
		}else if (w <= 800) {//800*1280
			fontSize = 12;
		}else {//1080*1920以及以上
			fontSize = 15;
		}
		return fontSize;
	}
}
