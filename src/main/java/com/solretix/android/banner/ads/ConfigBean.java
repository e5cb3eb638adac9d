package com.solretix.android.banner.ads;

import java.io.Serializable;

public class ConfigBean implements Serializable {

	private String title;
	private String content;
	private String url;

	protected String getUrl() {
		return url;
	}

	protected void setUrl(String url) {
		this.url = url;
	}

	protected String getContent() {
		return content;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	protected void setContent(String content) {
		this.content = content;
	}



}
