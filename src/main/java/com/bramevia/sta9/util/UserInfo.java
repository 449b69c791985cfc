/*
 * Serializable holder of the user's state, kept as strings with "" or "0" defaults. The current
 * question map starts null.
 */
package com.bramevia.sta9.util;

import java.io.Serializable;
import java.util.HashMap;

public class UserInfo implements Serializable{

	/**
	 * Fixed version id so that already-serialized instances still match this class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String name = "";
	private String heartNum = "0";
	private String money = "";
	private String answerNum = "";
	private String answerRank = "";

	private String money_yes = "";
	private String money_no = "";
	private String money_no_result = "";
	
	private String crruentQuestionNum = "0";
	private HashMap<String,String> crruentQuestion;
	
	public String getCrruentQuestionNum() {
		return crruentQuestionNum;
	}

	public void setCrruentQuestionNum(String crruentQuestionNum) {
		this.crruentQuestionNum = crruentQuestionNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public HashMap<String, String> getCrruentQuestion() {
		return crruentQuestion;
	}

	public void setCrruentQuestion(HashMap<String, String> crruentQuestion) {
		this.crruentQuestion = crruentQuestion;
	}

	public String getHeartNum() {
		return heartNum;
	}

	/**
	 * Caps at 5, the number of heart slots HeartNumber fills: "7" becomes "5" and "3" stays. A
	 * value that cannot be parsed throws NumberFormatException and leaves the old value unchanged.
	 */
	public void setHeartNum(String heartNum) {
		this.heartNum = Integer.parseInt(heartNum)>5?"5":heartNum;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(String answerNum) {
		this.answerNum = answerNum;
	}

	public String getAnswerRank() {
		return answerRank;
	}

	public void setAnswerRank(String answerRank) {
		this.answerRank = answerRank;
	}
	public String getMoney_yes() {
		return money_yes;
	}

	public void setMoney_yes(String money_yes) {
		this.money_yes = money_yes;
	}

	public String getMoney_no() {
		return money_no;
	}

	public void setMoney_no(String money_no) {
		this.money_no = money_no;
	}

	public String getMoney_no_result() {
		return money_no_result;
	}

	public void setMoney_no_result(String money_no_result) {
		this.money_no_result = money_no_result;
	}

}
