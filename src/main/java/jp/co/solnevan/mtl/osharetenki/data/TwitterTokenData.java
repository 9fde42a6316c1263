/*
 * Serializable holder for an access and secret token pair, set through the two-argument
 * constructor or setData.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;

public class TwitterTokenData implements Serializable {

	public final static String FILENAME = "TwitterTokenData.dat";

	private static final long serialVersionUID = -7847275097753322334L;

	private String access_token;

	private String secret_token;

	public TwitterTokenData() {
	}

	public TwitterTokenData(String access_token, String secret_token) {
		this.access_token = access_token;
		this.secret_token = secret_token;
	}

	/**
	 * Overwrites both tokens together; a null for either makes isEnable false.
	 */
	public void setData(String access_token, String secret_token) {
		this.access_token = access_token;
		this.secret_token = secret_token;
	}

	public String getAccessToken() {
		return access_token;
	}

	public String getSecretToken() {
		return secret_token;
	}

	public boolean isEnable() {
		// Only null disables; empty strings still count as enabled.
		if (access_token == null || secret_token == null) {
			return false;
		}

		return true;
	}
}
