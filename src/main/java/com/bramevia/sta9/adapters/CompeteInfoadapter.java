/*
 * Fills a list of competition rows, each showing a state badge and a title image. getView reuses
 * the ViewHolder stored in a recycled row's tag, or inflates compete_item_view and tags a new
 * holder onto it. It then picks the badge from the item's state and hands the title image
 * reference to AsyncImageLoader, which owns loading it into the view. Both images get a minimum
 * height scaled from the height given to the constructor.
 */
package com.bramevia.sta9.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramevia.sta9.R;
import com.bramevia.sta9.task.AsyncImageLoader;
import com.bramevia.sta9.util.CompeteInfo;

import java.util.ArrayList;

public class CompeteInfoadapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CompeteInfo> list = new ArrayList<CompeteInfo>();
	private int height;
	private AsyncImageLoader mAsyncImageLoader ;
	public CompeteInfoadapter(Context context, ArrayList<CompeteInfo> list,int height) {
		super();
		this.mContext = context;
		this.list = list;
		this.height = height;
		mAsyncImageLoader = new AsyncImageLoader(context);
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled row always carries a holder, because the inflate branch sets the tag before
		// the view is ever returned.
		if(convertView!=null){
			mViewHolder = (ViewHolder) convertView.getTag();
			
		}else{
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.compete_item_view, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mStateView = (ImageView) convertView.findViewById(R.id.state_bg);
			mViewHolder.mTitleView = (ImageView) convertView.findViewById(R.id.title_bg);
			convertView.setTag(mViewHolder);
		}
			
		CompeteInfo mCompeteInfo = list.get(position);
			
		// Only states 0, 1 and 2 set a drawable; any other value leaves whatever image the state
		// view already holds.
		switch (mCompeteInfo.getState()) {
		case 0:
			mViewHolder.mStateView.setImageResource(R.drawable.match_zt_after);
			break;
		case 1:
			mViewHolder.mStateView.setImageResource(R.drawable.match_zt_ing);
			break;
		case 2:
			mViewHolder.mStateView.setImageResource(R.drawable.match_zt_over);
			break;
		}
		mAsyncImageLoader.loadBitmap(mViewHolder.mTitleView, mCompeteInfo.getCompeteImage());
		// Multiplying before dividing keeps integer precision: a height of 1920 gives
		// 1920*200/1280 = 300 pixels.
		mViewHolder.mStateView.setMinimumHeight(height*200/1280);
		mViewHolder.mTitleView.setMinimumHeight(height*200/1280);
		return convertView;
	}
	
	static class ViewHolder {
		
			 //状态
		ImageView mStateView;
			 //题目
		ImageView mTitleView;
	}

	

}
