/*
 * Holds a login URL, an Android View kept as header, and a process-info string for a login
 * request; unlike the other request beans here, it does not extend BaseRequest.
 */
package com.att.halox.common.beans;

import android.view.View;

public class FNIDPRequestBean {
	
	private View header;
	private String LoginUrl;
	private String process_Info;

	/**
	 * The third argument, post_eapBean, is stored as process_Info.
	 */
	public FNIDPRequestBean(String loginUrl, View header, String post_eapBean) {
		this.LoginUrl = loginUrl;
		this.header = header;
		this.process_Info = post_eapBean;
	}
	
	public View getHeader() {
		return header;
	}

	public String getLoginUrl() {
		return LoginUrl;
	}


	public String getProcess_Info() {
		return process_Info;
	}

	

	public void setHeader(View header) {
		this.header = header;
	}

	public void setLoginUrl(String loginUrl) {
		this.LoginUrl = loginUrl;
	}

	public void setProcess_Info(String post_eapBean) {
		this.process_Info = post_eapBean;
	}

	public String toString() {
		return "FNIDPRequestBean{" +
				"LoginUrl=" + LoginUrl +
				", header=" + header +
				", process_Info=" + process_Info + 
				'}';
	}

}
