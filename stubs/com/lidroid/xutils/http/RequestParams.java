/* Part of the xUtils stand-in (see HttpUtils): the headers and form body of one request. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
