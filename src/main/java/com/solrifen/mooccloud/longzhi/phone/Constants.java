/*
 * Builds the course server's base address from the zhitu.server system property, with a local
 * fallback, and the API path under it.
 */
package com.solrifen.mooccloud.longzhi.phone;

/**
 * 服务器地址。系统属性 zhitu.server 指向课程服务器（本机的测试服务器由它指定）。
 */
public class Constants {
	public static final String Http_HaoDaXue = System.getProperty("zhitu.server", "http://127.0.0.1:18765/");
	public static final String Http_ZhiTu_Prefix = Http_HaoDaXue + "api/";
}
