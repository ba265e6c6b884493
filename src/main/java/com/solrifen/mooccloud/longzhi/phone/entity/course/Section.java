/*
 * Data for one section of a chapter: its owning ids, its lectures and a size.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.course;

import java.util.List;

public class Section {
	public long userId;
	public String courseId, chapterId, sectionId;
	public List<Lecture> lectures;
	public int size;
}
