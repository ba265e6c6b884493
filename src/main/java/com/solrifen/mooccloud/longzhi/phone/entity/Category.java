/*
 * Plain data node for a course category; subList nests child categories.
 */
package com.solrifen.mooccloud.longzhi.phone.entity;

import java.util.List;

/**
 * 课程分类（科目）及其子分类。
 */
public class Category {
	public String id, name, url;
	public List<Category> subList;
}
