/*
 * Groups a province's code and name with its schools; the schools list starts empty rather than
 * null.
 */
package com.solrifen.mooccloud.longzhi.phone.entity.school;

import java.util.ArrayList;
import java.util.List;

public class Province {
	public String provinceCode, provinceName;
	public List<School> schools;
	{
		schools = new ArrayList<School>();
	}
}
