/*
 * Adds nothing to MainPagerAdapter but limiting the pages to image views.
 */
package com.bramevia.sta9.adapters;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the first-launch guide images one a page.
 */
public class SplashPagerAdapter extends MainPagerAdapter {
	public SplashPagerAdapter(ArrayList<ImageView> images) {
		super(images);
	}
}
