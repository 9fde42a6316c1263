// Stand-in for FacebookCallback of the Facebook SDK (facebook-core, not served).
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
