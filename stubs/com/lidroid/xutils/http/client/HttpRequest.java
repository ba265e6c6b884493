/* Part of the xUtils stand-in (see HttpUtils): the request methods the app uses. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
