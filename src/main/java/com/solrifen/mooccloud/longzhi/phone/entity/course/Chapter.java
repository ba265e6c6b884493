/*
 * Data for one course chapter, with its number and its best test score or -1.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.course;

public class Chapter {
	public String chapterId;
	public int chapterNo;
	public int bestScore = -1; // -1 还没有测试过
}
