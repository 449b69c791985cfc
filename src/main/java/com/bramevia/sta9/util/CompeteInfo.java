/*
 * A Parcelable holder for one compete entry: state, title, id, times, image, competeJS, counts, a
 * rank, a diamond cost and three SparseArrays of per-rank items. The full constructor takes its
 * fifteen arguments in the same order writeToParcel writes them, and createFromParcel relies on
 * that match to rebuild an instance. getTimeByShow turns the raw time string into a display string
 * split before its last two digits.
 */
package com.bramevia.sta9.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class CompeteInfo implements Parcelable {
	private int state;
	private String title;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public CompeteInfo() {
		
	}
	
	/**
	 * The argument js is stored in competeJS and useTime in time. The parameter order must stay
	 * equal to the write order in writeToParcel.
	 */
	public CompeteInfo(int state, String title,String id,String start_time,String end_time,String competeImage,String js,String competeNum,String useTime
			,String rank,String needDaimond,String competerNumber,SparseArray<Object> rank_item
			,SparseArray<Object> name_item,SparseArray<Object> time_item) {
		this.state = state;
		this.title = title;
		this.id = id;
		this.start_time = start_time;
		this.end_time = end_time;
		this.competeImage = competeImage;
		this.competeJS = js;
		this.competeNum = competeNum;
		this.time = useTime;
		this.rank = rank;
		this.needDaimond = needDaimond;
		this.competerNumber = competerNumber;
		this.rank_item = rank_item;
		this.name_item = name_item;
		this.time_item = time_item;
	}

	private String id;
	private String start_time;
	private String end_time;
	private String competeImage;
	private String competeJS;
	private String competeNum;
	
	public String getCompeterNumber() {
		return competerNumber;
	}

	public void setCompeterNumber(String competerNumber) {
		this.competerNumber = competerNumber;
	}

	private String time;
	private String rank;
	private String needDaimond;
	private String competerNumber;
	
	public SparseArray<Object> getRank_item() {
		return rank_item;
	}

	public void setRank_item(SparseArray<Object> rank_item) {
		this.rank_item = rank_item;
	}

	public SparseArray<Object> getName_item() {
		return name_item;
	}

	public void setName_item(SparseArray<Object> name_item) {
		this.name_item = name_item;
	}

	public SparseArray<Object> getTime_item() {
		return time_item;
	}

	public void setTime_item(SparseArray<Object> time_item) {
		this.time_item = time_item;
	}

	private SparseArray<Object> rank_item;
	private SparseArray<Object> name_item;
	private SparseArray<Object> time_item;
	
	public String getCompeteJS() {
		return competeJS;
	}

	public void setCompeteJS(String competeJS) {
		this.competeJS = competeJS;
	}

	public String getCompeteNum() {
		return competeNum;
	}

	public void setCompeteNum(String competeNum) {
		this.competeNum = competeNum;
	}

	public String getTime() {
		return time;
	}
	
	/**
	 * Pads to at least two digits and puts '' before the last two. Examples: "5" gives 00''05''',
	 * "37" gives 00''37''', "1234" gives 12''34'''. An empty time falls to the default branch,
	 * where substring(0, -2) throws; a null time throws on length().
	 */
	public String getTimeByShow() {
		StringBuffer sb = new StringBuffer();
		switch (time.length()) {
		case 1:
			sb.append("00''0" + time);
			break;
		case 2:
			sb.append("00''" + time);
			break;
		default:
			sb.append(time.substring(0, time.length()-2));
			sb.append("''");
			sb.append(time.substring(time.length()-2));
			break;
		}
		sb.append("'''");
		return sb.toString();
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getNeedDaimond() {
		return needDaimond;
	}

	public void setNeedDaimond(String needDaimond) {
		this.needDaimond = needDaimond;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getCompeteImage() {
		return competeImage;
	}

	public void setCompeteImage(String competeImage) {
		this.competeImage = competeImage;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(state);
		parcel.writeString(title);
		parcel.writeString(id);
		parcel.writeString(start_time);
		parcel.writeString(end_time);
		parcel.writeString(competeImage);
		parcel.writeString(competeJS);
		parcel.writeString(competeNum);
		parcel.writeString(time);
		parcel.writeString(rank);
		parcel.writeString(needDaimond);
		parcel.writeString(competerNumber);
		parcel.writeSparseArray(rank_item);
		parcel.writeSparseArray(name_item);
		parcel.writeSparseArray(time_item);
	}

	public static final Parcelable.Creator<CompeteInfo> CREATOR = new Creator<CompeteInfo>() {

		@Override
		public CompeteInfo createFromParcel(Parcel parcel) {
			// Java evaluates arguments left to right, so the reads happen in the written order and
			// land in matching constructor parameters. Each SparseArray's values are resolved with
			// the class loader that loaded SparseArray.
			return new CompeteInfo(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString()
					, parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
					, parcel.readString(), parcel.readString(), parcel.readString()
					, parcel.readSparseArray(SparseArray.class.getClassLoader())
					, parcel.readSparseArray(SparseArray.class.getClassLoader())
					, parcel.readSparseArray(SparseArray.class.getClassLoader())
					);
		}

		@Override
		public CompeteInfo[] newArray(int size) {
			return new CompeteInfo[size];
		}
	};
}
