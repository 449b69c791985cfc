/*
 * Serves a fixed list of views to a ViewPager, one a page; each page's view is added to the
 * container on demand, removed when dropped, and doubles as the page's key.
 */
package com.bramevia.sta9.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the given views one a page.
 */
public class MainPagerAdapter extends PagerAdapter {
	/**
	 * Held, not copied, so the caller and the pager read the same list.
	 */
	private ArrayList<? extends View> views;

	public MainPagerAdapter(ArrayList<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewGroup) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}
}
