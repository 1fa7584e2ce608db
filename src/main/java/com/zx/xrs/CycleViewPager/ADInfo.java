/*
 * Plain holder for one carousel entry's image url and text; both are set by callers, and the url
 * is read back.
 */
package com.zx.xrs.CycleViewPager;

/**
 * 轮播图的一项：图片地址与说明文字
 */
public class ADInfo {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
