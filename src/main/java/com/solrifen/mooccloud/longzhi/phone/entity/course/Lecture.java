/*
 * Data for one lecture inside a course, chapter and section, with playback positions, status and
 * download state. subList holds the subtitle entries as string maps. The constructor sets only the
 * owning ids, and the other fields are filled afterwards.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.course;

import java.util.List;
import java.util.Map;

public class Lecture {
	public long userId;
	public String courseId, chapterId, sectionId;
	public String lectureId, lectureName, url;
	public int itemType, meta, maxPos, lastPos, status, isOver;
	public int downStatus; // 3 已下载
	public List<Map<String, String>> subList; // 字幕

	public Lecture(long userId, String courseId, String chapterId, String sectionId) {
		this.userId = userId;
		this.courseId = courseId;
		this.chapterId = chapterId;
		this.sectionId = sectionId;
	}
}
