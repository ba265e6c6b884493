/*
 * Holds where the user last stopped in a course, filled while the course's resources are parsed.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.course;

public class CourseInfo {
	// 上次学习到的小节及其名称
	public String lastLectureId, lastPosition;
}
