/*
 * A Parcelable question record whose fields are all strings, including the yes/no vote counts and
 * the answer code. writeToParcel and createFromParcel use the same seven-field order as the full
 * constructor. getQuestionContent chooses between the image and the text as the content to show.
 */
package com.bramevia.sta9.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class QuestionInfo  implements Parcelable {

	private String id;
	private String describe;
	private String image;
	private String answer;
	private String y_num;
	private String n_num;
	private String reason;
	
	/**
	 * Adds one to both numerator and denominator so zero votes give 100 instead of dividing by
	 * zero; y=3, n=1 gives 4/5×100 = 80. The cast truncates, and non-numeric counts throw
	 * NumberFormatException.
	 */
	public int getYesPercent() {
		return (int) ((Integer.parseInt(y_num)+1.0)/(Integer.parseInt(y_num)+Integer.parseInt(n_num)+1.0)*100);
	}

	/**
	 * Maps answer "1" to 1, "2" to 2 and anything else to 0; a null answer throws.
	 */
	public int getTorF(){
		if (answer.equals("1")) {
			return 1;
		}else if (answer.equals("2")) {
			return 2;
		}else {
			return 0;
		}
	}
	public QuestionInfo() {

	}
	
	public QuestionInfo(String id, String describe, String image, String answer,
			String y_num, String n_num, String reason) {
		this.id = id;
		this.describe = describe;
		this.image = image;
		this.answer = answer;
		this.y_num = y_num;
		this.n_num = n_num;
		this.reason = reason;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getY_num() {
		return y_num;
	}

	public void setY_num(String y_num) {
		this.y_num = y_num;
	}

	public String getN_num() {
		return n_num;
	}

	public void setN_num(String n_num) {
		this.n_num = n_num;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// The write order must match the constructor parameter order used in createFromParcel.
		parcel.writeString(id);
		parcel.writeString(describe);
		parcel.writeString(image);
		parcel.writeString(answer);
		parcel.writeString(y_num);
		parcel.writeString(n_num);
		parcel.writeString(reason);
	}

	public static final Parcelable.Creator<QuestionInfo> CREATOR = new Creator<QuestionInfo>() {

		@Override
		public QuestionInfo createFromParcel(Parcel parcel) {
			return new QuestionInfo(parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString(),
					parcel.readString());
		}

		@Override
		public QuestionInfo[] newArray(int size) {
			return new QuestionInfo[size];
		}
	};


	/**
	 * Returns type "img" with the image when the image is non-null and not blank after trim;
	 * otherwise returns type "txt" with describe.
	 */
	public Map<String, String> getQuestionContent() {
		Map<String, String> map = new HashMap<String, String>();
		if(image != null && !image.trim().equals("")) { 
			map.put("type", "img");
			map.put("content", image);
		}else {
			map.put("type", "txt");
			map.put("content", describe);
		}
		return map;
	}
}
