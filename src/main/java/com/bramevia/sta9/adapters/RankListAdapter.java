/*
 * Shows a leaderboard from three parallel SparseArrays of rank, nickname and elapsed time, all
 * keyed by row position. getCount comes from rankList alone, and the rank text is simply
 * position+1. getView inflates a fresh view_rank_item row on every call, applies the shared
 * typeface to its three text views and fills them. The time column passes through getTimeByShow.
 */
package com.bramevia.sta9.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramevia.sta9.R;

public class RankListAdapter extends BaseAdapter {
	
	private Context mContext;
	private Typeface FACE;
	private SparseArray<Object> rankList = new SparseArray<Object>();//排名
	private SparseArray<Object> nameList = new SparseArray<Object>();//昵称
	private SparseArray<Object> timeList= new SparseArray<Object>();//耗时
	
	public RankListAdapter(Context context, SparseArray<Object> rankList,SparseArray<Object> nameList,SparseArray<Object> timeList,Typeface mFace) {
		super();
		this.mContext = context;
		this.rankList = rankList;
		this.nameList = nameList;
		this.timeList = timeList;
		this.FACE = mFace;
	}

	@Override
	public int getCount() {
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		return rankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced rather than reused, so the holder built here is never stored in
		// a tag.
		convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_rank_item, null);
		ViewHolder mViewHolder = new ViewHolder();
		mViewHolder.mRankTitleView = (TextView) convertView
				.findViewById(R.id.rank_item);
		mViewHolder.mRankTitleView.setTypeface(FACE);
		mViewHolder.mNameTitleView = (TextView) convertView
				.findViewById(R.id.name_item);
		mViewHolder.mNameTitleView.setTypeface(FACE);
		mViewHolder.mTimeTitleView = (TextView) convertView
				.findViewById(R.id.time_item);
		mViewHolder.mTimeTitleView.setTypeface(FACE);
		// The displayed rank is computed from the position; rankList values are not read here.
		mViewHolder.mRankTitleView.setText(""+(position+1));
		// SparseArray.get looks up by key, not index, so nameList and timeList need entries at keys 0 to
		// getCount()-1. A missing timeList entry reaches getTimeByShow as null and throws.
		mViewHolder.mNameTitleView.setText((String)nameList.get(position));
		mViewHolder.mTimeTitleView.setText(getTimeByShow((String)timeList.get(position)));
		return convertView;
	}
	
	/**
	 * Splits a digit string so the last two characters follow the '' mark and the rest come before
	 * it, then appends '''. One or two characters are zero-padded behind "00". For example "5"
	 * gives 00''05''', "42" gives 00''42''' and "1234" gives 12''34'''.
	 */
	public String getTimeByShow(String str){
		StringBuffer sb = new StringBuffer();
		
		switch (str.length()) {
		case 1:
			sb.append("00''0"+str);
			break;
		case 2:
			sb.append("00''"+str);
			break;
		// An empty string lands here, and substring(0, -2) throws StringIndexOutOfBoundsException.
		default:
			String s1 = str.substring(0,str.length()-2);
			sb.append(s1);
			sb.append("''");
			String s2 = str.substring(str.length()-2);
			sb.append(s2);
			break;
		}
		sb.append("'''");
		return sb.toString();
	}
	
	static class ViewHolder {
		
		//排名，姓名, 耗时
		TextView mRankTitleView,mNameTitleView,mTimeTitleView;
	}

}
