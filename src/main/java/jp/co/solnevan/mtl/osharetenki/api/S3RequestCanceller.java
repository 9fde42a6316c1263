/*
 * Collects Volley string requests so a caller can cancel all pending ones at once. cancel() skips
 * null or already-cancelled entries and then empties the list.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

public class S3RequestCanceller {

	public static final String TAG = S3RequestCanceller.class.getSimpleName();

	private ArrayList<StringRequest> mStringRequestList = new ArrayList<StringRequest>();

	public S3RequestCanceller() {
	}

	public void addRequest(StringRequest stringRequest) {
		mStringRequestList.add(stringRequest);
	}

	public void cancel() {
		for(StringRequest stringRequest : mStringRequestList){
			if(stringRequest!=null && !stringRequest.isCanceled()){
				stringRequest.cancel();
			}
		}
		mStringRequestList.clear();
	}

	/**
	 * Drops the references without cancelling any of the requests.
	 */
	public void release() {
		mStringRequestList.clear();
	}
}
