/*
 * Data for one user comment: author, time text, content and star rating.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.course;

public class Comment {
	public long userId;
	public String userName, headUrl, timeStr, content;
	public int commStar;
}
