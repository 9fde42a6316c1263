// Stand-in for PendingResult of Google Play services (play-services-base): a result that a callback receives later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
	public abstract void setResultCallback(ResultCallback<? super R> callback);
}
