/*
 * Shows a numeric string as digit images across six ImageViews, right-aligned.
 */
package com.bramevia.sta9.util;

import android.widget.ImageView;

import com.bramevia.sta9.R;

public class DiamondNumber {
	
	/**
	 * Digits fill the last slots and earlier slots get font_0. For "42": imgList[4]=4 and
	 * imgList[5]=2, then i=2..5 sets imgList[3..0] to font_0. Needs at most six digits, or the
	 * index goes below zero.
	 */
	public  void showDaimon(ImageView[] imgList,String num){

		int[] viewList =getNumberId(num);
		for (int i = 0; i < 6; i++) {
			if (i<viewList.length) {
				imgList[6 - viewList.length+i].setImageResource(viewList[i]);
			}else {
				imgList[6-1-i].setImageResource(R.drawable.font_0);
			}
		}
	}
	public int[] getNumberId(String sum_weiString){
		// Each byte minus '0' is the digit value; a non-digit falls through mapDandN to id 0.
		byte[] wei = sum_weiString.getBytes();
		int[] aim = new int[wei.length];
		int i = 0;
		for (byte b : wei) {
			aim[i] = mapDandN(b - '0');
			i++;
		}
		return aim;
	}
	public int mapDandN(int num){
		int id = 0;
		switch (num) {
		case 0:
			id = R.drawable.font_0;
			break;
		case 1:
			id = R.drawable.font_1;
			break;
		case 2:
			id = R.drawable.font_2;
			break;
		case 3:
			id = R.drawable.font_3;
			break;
		case 4:
			id = R.drawable.font_4;
			break;
		case 5:
			id = R.drawable.font_5;
			break;
		case 6:
			id = R.drawable.font_6;
			break;
		case 7:
			id = R.drawable.font_7;
			break;
		case 8:
			id = R.drawable.font_8;
			break;
		case 9:
			id = R.drawable.font_9;
			break;

		default:
			break;
		}
		return id;
	}
}
