/*
 * Holds one quiz together with the user's answer state. The options list starts empty,
 * radioSelected starts at -1, and multipleSelecteds stays null until it is assigned.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.test;

import java.util.ArrayList;
import java.util.List;

public class TestQuiz {
	public int quizType;
	public boolean jugdeAnswer;
	public String quizContent;
	public int matchType;
	public List<Option> options;
	public boolean userCorrect;// 用户此问题的正确性
	public boolean[] multipleSelecteds;//标识用户多选题选项
	public int radioSelected;//标识用户单选题选项
	{
		options = new ArrayList<Option>();
		userCorrect = false;
		radioSelected = -1;
	}
}
