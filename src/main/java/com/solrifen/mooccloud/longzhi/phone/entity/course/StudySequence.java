/*
 * Flat, ordered list of a course's chapters and lectures. Each entry is stored under a tag
 * "chapter:<id>" or "lecture:<id>", with maps from tag to object. point is an index into this
 * list. getCurChapter searches backward from point and getCurLecture searches forward, while
 * getTag returns "chapter:end" past the last entry. Ids changed during study are collected in
 * insertion order without duplicates.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.course;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一门课程的学习顺序：章与小节按目录顺序排列，point 为当前位置。
 * 章的标记含 "chapter"，小节的标记含 "lecture"；最后一项之后是课程的结束，也按章标记。
 */
public class StudySequence {
	public int point;
	private final List<String> tags = new ArrayList<String>();
	private final Map<String, Chapter> chapters = new HashMap<String, Chapter>();
	private final Map<String, Lecture> lectures = new HashMap<String, Lecture>();
	// 本次学习中改变了的章（成绩）和小节（状态）
	public final Set<String> changeChapters = new LinkedHashSet<String>();
	public final Set<String> changeLectures = new LinkedHashSet<String>();

	public void add(Chapter chapter) {
		// Adding the same chapter id twice keeps both list entries, but the map holds only the
		// later object, and indexOf finds the first entry.
		String tag = "chapter:" + chapter.chapterId;
		tags.add(tag);
		chapters.put(tag, chapter);
	}

	public void add(Lecture lecture) {
		String tag = "lecture:" + lecture.lectureId;
		tags.add(tag);
		lectures.put(tag, lecture);
	}

	public int indexOf(Chapter chapter) {
		return tags.indexOf("chapter:" + chapter.chapterId);
	}

	public String getTag(int index) {
		return index < tags.size() ? tags.get(index) : "chapter:end";
	}

	public Lecture getLecture(String tag) {
		return lectures.get(tag);
	}

	/**
	 * 当前位置所在的章。
	 */
	public Chapter getCurChapter() {
		// The search starts at point, or at the last entry when point is past the end. For tags
		// [chapter:A, lecture:1, lecture:2] and point 2, it walks back to index 0 and returns A.
		// An empty list gives a start of -1 and returns null.
		for (int i = Math.min(point, tags.size() - 1); i >= 0; i--) {
			if (chapters.containsKey(tags.get(i))) {
				return chapters.get(tags.get(i));
			}
		}
		return null;
	}

	/**
	 * 当前位置的小节；当前位置是章时，为其后的第一个小节。
	 */
	public Lecture getCurLecture() {
		// When point sits on a chapter, the first lecture after it is returned, even if that
		// lecture belongs to a later chapter. The result is null when no lecture follows.
		for (int i = point; i < tags.size(); i++) {
			if (lectures.containsKey(tags.get(i))) {
				return lectures.get(tags.get(i));
			}
		}
		return null;
	}

	public void addChangeChapter(String chapterId) {
		changeChapters.add(chapterId);
	}

	public void addChangeLecture(String lectureId) {
		changeLectures.add(lectureId);
	}
}
