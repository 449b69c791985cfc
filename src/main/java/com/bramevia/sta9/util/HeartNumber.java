/*
 * Fills five heart images so the last num are heart_1 and the rest heart_0; "2" gives slots 0–2
 * heart_0 and 3–4 heart_1.
 */
package com.bramevia.sta9.util;

import android.widget.ImageView;

import com.bramevia.sta9.R;

public class HeartNumber {
	
	public static void showHreat(ImageView[] imgList,String num){
		int hreats = Integer.valueOf(num);

		for (int i = 0; i < 5; i++) {
			if (i<5-hreats) {
				imgList[i].setImageResource(R.drawable.heart_0);
			}else {
				imgList[i].setImageResource(R.drawable.heart_1);
			}
		}
	}
}
