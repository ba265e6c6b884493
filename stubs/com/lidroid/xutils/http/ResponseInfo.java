/* Part of the xUtils stand-in (see HttpUtils): a response's body and headers. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseInfo<T> {
	public final T result;
	private final Map<String, List<String>> headers;

	public ResponseInfo(T result, Map<String, List<String>> headers) {
		this.result = result;
		this.headers = headers;
	}

	/**
	 * All values of the named header (case-insensitive), none when it is absent.
	 */
	public List<String> getHeaders(String name) {
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, List<String>> e : headers.entrySet()) {
			if (name.equalsIgnoreCase(e.getKey())) {
				values.addAll(e.getValue());
			}
		}
		return values;
	}
}
