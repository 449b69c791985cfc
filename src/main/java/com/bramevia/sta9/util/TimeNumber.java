/*
 * Shows a numeric string in five ImageViews with font_for_time digits, left-padded with the zero
 * image.
 */
package com.bramevia.sta9.util;

import android.content.Context;
import android.widget.ImageView;

import com.bramevia.sta9.R;

public class TimeNumber {
	public Context mContext;
	public TimeNumber(Context con) {
		mContext = con;
	}
	
	/**
	 * The first 5−length slots get the zero image and the rest take the digits in order, so "123"
	 * shows 0,0,1,2,3. More than five digits leave the later ones unshown.
	 */
	public void showTimerNumber(ImageView[] imgList,String num){
		int[] viewList =getNumberId(num);
		for (int i = 0,j=0; i < 5; i++) {
			if (i<5-viewList.length) {
				imgList[i].setImageResource(R.drawable.font_for_time_0);
			}else {
				imgList[i].setImageResource(viewList[j]);
				j++;
			}
		}
	}
	public int[] getNumberId(String sum_weiString){
		byte[] wei = sum_weiString.getBytes();
		int[] aim = new int[wei.length];
		int i = 0;
		for (byte b : wei) {
			
			// A byte minus '0' is the digit; anything outside 0–9 maps to id 0 in mapDandN.
			aim[i] = mapDandN(b - '0');
			i++;
		}
		return aim;
	}
	public int mapDandN(int num){
		int id = 0;
		switch (num) {
		case 0:
			id = R.drawable.font_for_time_0;
			break;
		case 1:
			id = R.drawable.font_for_time_1;
			break;
		case 2:
			id = R.drawable.font_for_time_2;
			break;
		case 3:
			id = R.drawable.font_for_time_3;
			break;
		case 4:
			id = R.drawable.font_for_time_4;
			break;
		case 5:
			id = R.drawable.font_for_time_5;
			break;
		case 6:
			id = R.drawable.font_for_time_6;
			break;
		case 7:
			id = R.drawable.font_for_time_7;
			break;
		case 8:
			id = R.drawable.font_for_time_8;
			break;
		case 9:
			id = R.drawable.font_for_time_9;
			break;

		default:
			break;
		}
		return id;
	}
}
