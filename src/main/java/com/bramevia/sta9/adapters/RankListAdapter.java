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
	private SparseArray<Object> list = new SparseArray<Object>();//排名
	private SparseArray<Object> list1 = new SparseArray<Object>();//昵称
	private SparseArray<Object> list2= new SparseArray<Object>();//耗时
	
	public RankListAdapter(Context context, SparseArray<Object> list,SparseArray<Object> list1,SparseArray<Object> list2,Typeface mFace) {
		super();
		this.mContext = context;
		this.list = list;
		this.list1 = list1;
		this.list2 = list2;
		this.FACE = mFace;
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
		convertView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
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
		// The rank shown is 1-based, taken from the row position.
		mViewHolder.mRankTitleView.setText(""+(position+1));
		// SparseArray.get looks up by key, not index, so list1 and list2 need entries at keys 0 to
		// getCount()-1. A missing list2 entry reaches getTimeByShow as null and throws.
		mViewHolder.mNameTitleView.setText((String)list1.get(position));
		mViewHolder.mTimeTitleView.setText(getTimeByShow((String)list2.get(position)));
		return convertView;
	}
	
	/**
	 * Splits off the last two digits with two quotes and appends three quotes. For example, "5"
	 * gives 00''05''' and "12345" gives 123''45'''. An empty or null string throws.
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
