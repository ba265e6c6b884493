/*
 * One answer option of a quiz. Its constructors fill different subsets of fields for choice,
 * ordering and paired left/right options. Any field a constructor does not set keeps its Java
 * default (null, false or 0).
 */
package com.solrifen.mooccloud.longzhi.phone.entity.test;

import android.text.Html;

public class Option {
	public boolean isCorret;
	public String content, imgUrlA, imgUrlB, contentA, contentB;
	public int idx, order;

	public Option(int idx) {
		this.idx = idx;
	}

	public Option(String content, boolean isCorret) {
		this.content = content;
		this.isCorret = isCorret;
	}

	public Option(int idx, String content, int order) {
		this.idx = idx;
		this.content = content;
		this.order = order;
	}

	public Option(String contentA, String imgUrlA) {
		this.contentA = contentA;
		this.imgUrlA = imgUrlA;
	}

	public Option(String contentA, String imgUrlA, String contentB,
			String imgUrlB) {
		this.contentA = contentA;
		this.imgUrlA = imgUrlA;
		this.contentB = contentB;
		this.imgUrlB = imgUrlB;
	}

	@Override
	public String toString() {
		// idx is counted from 'A', so idx 2 prints "C.". Only an option with a positive order
		// shows its HTML content as plain text; otherwise Object's default string is appended.
		char c = (char)('A'+idx);
		if(order>0){
			return c+"."+Html.fromHtml(content).toString();
		}else
			return c+"."+super.toString();
			
	}
	public String toPrintSort(){
		return "content= "+content+", order= "+order+"; ";
	}
	public String toPrint(){
		return "contentA= "+contentA+", contentB= "+contentB+"; ";
	}
}
