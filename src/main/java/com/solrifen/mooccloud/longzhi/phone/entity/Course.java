/*
 * Plain data holder for one course in the course lists. Start dates, remaining time and end dates
 * stay as strings, which ZhituApplication's helpers parse.
 */
package com.solrifen.mooccloud.longzhi.phone.entity;

public class Course {
	public String id, courseName, courseSessionId, courseSessionName, courseCoverUrl, courseVideoUrl;
	public int status; // 10 进行中，20 即将开始，30 预发布，40 已结束
	public String courseStartDate, leftTime, endDate;
	public int courseElapsedWeek, courseTotalWeek;
	public String teacherName, teacherHeadUrl, courseSchoolName;
	public int downloadNum; // 已下载到本地的内容数
}
