/*
 * Queue entry for a picture to fetch: its URL, absolute or server-relative.
 */
package com.solrifen.mooccloud.longzhi.phone.entity;

/**
 * 等待下载的图片。
 */
public class Image {
	public String url;
	public int type;

	public Image(String url, int type) {
		this.url = url;
		this.type = type;
	}
}
