/*
 * Runs three kinds of area lookup and reports each outcome through the listener's onExecuted, with
 * error code 0 on success and 99 on failure. Free-word searches always go to WeatherAPI, and their
 * results are narrowed to items flagged is_japan. Prefecture and wide-area searches first try JSON
 * stored under the given code by PreferenceUtils, and call WeatherAPI only when nothing is stored.
 * When no listener is set at the moment a result arrives, that result is dropped.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSearcher {
    public interface SearchAreaListener {
        // int errorCode 0:ok, 99:error
        void onExecuted(String json, String name, String code, long operation_time, int errorCode);
        void onPrefClick(View layout, String name, String code, String wide_area_code);
    }

	/**
	 * Read when each result arrives, not when the search starts, so a listener set or replaced
	 * after the call still receives that result.
	 */
	private SearchAreaListener listener;
    /**
     * Both flags are set at the start of every search method.
     */
    public boolean cancel_flg = false;
    public boolean is_running = false;
	
    public static final String TAG = "AreaSearcher";

	/**
	 * name and operation_time are handed back unchanged in every callback, and the area code
	 * argument is always null for word searches.
	 */
	public void searchForWord(Context context, final String name, String word, final long operation_time) {
		cancel_flg = false;
		is_running = true;
		
		Callback callback = new Callback()
		{

			@Override
			public void onFailure(Call call, IOException e)
			{
				if(listener != null)
		     		listener.onExecuted(null, name, null, operation_time, 99);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{		
				if(listener != null)
				{
	     		    if(response.isSuccessful())
	     		    {    		     		    
	         		    // The raw body is kept in json_string. If any JSON step below throws, the
	         		    // listener still receives this unfiltered text with code 0.
	         		    String json_string = response.body().string();
	         		    try
	         		    {
	         		    	// currently, search response contains overseas area.
	         		    	// so remove area data from outside of Japan therefore overseas area data should remove from search result.
	                        JSONObject response_object = new JSONObject(json_string);
	                        JSONObject data_object = response_object.getJSONObject("data");
	         		    	JSONArray array = data_object.getJSONArray("item");
	         		    	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	         		    	for(int i=0;i<array.length();i++)
	         		    	{
	         		    		JSONObject obj = array.getJSONObject(i);
	         		    		// getBoolean throws when is_japan is missing or cannot be read as
	         		    		// a boolean, which abandons filtering for the whole response.
	         		    		if(obj.getBoolean("is_japan"))
	         		    			list.add(obj);
	         		    	}
	         		    	// When no item is from Japan, the item key is removed outright rather
	         		    	// than replaced by an empty array. For example, three items flagged
	         		    	// true, false, true leave an item array of two.
	         		    	data_object.remove("item");
	         		    	if(list.size()>0)
                    			data_object.put("item", new JSONArray(list));
	         		    	
	         		    	// Reached only when every step above succeeded, so only then is the
	         		    	// filtered document sent instead of the raw body.
	         		    	json_string = response_object.toString();
	         		    	
	         		    }
	         		    catch(Exception ex)
	         		    {
	         		    	Log.d(TAG,ex.toString());
	         		    }
	         		    listener.onExecuted(json_string, name, null, operation_time, 0);
	     		    }
	     		    else
	     		    {
	     		    	listener.onExecuted(null, name, null, operation_time, 99);
	     		    }
				}
				// The response is closed whether or not a listener was set.
				response.close();
			}
				
		};
		
		WeatherAPI.getAreaDetailByWordAPI(context, callback, word);
	}
	
	/**
	 * The code keys both the stored JSON lookup and the API request. When stored JSON exists, the
	 * listener is called on the calling thread before this method returns, and no request is made.
	 */
	public void searchForPrefecture(Context context, final String name, final String code, final long operation_time) {
		cancel_flg = false;
		is_running = true;
		
        String json_string = PreferenceUtils.getResponsePrefAreaJson(context, code);
        // An empty string counts as nothing stored, the same as null.
        if(json_string == null || json_string.length() <= 0)
        {
    		Callback callback = new Callback()
    		{

    			@Override
    			public void onFailure(Call call, IOException e)
    			{
    				if(listener != null)
    		     		listener.onExecuted(null, name, null, operation_time, 99);
    			}

    			@Override
    			public void onResponse(Call call, Response response) throws IOException
    			{		
    				if(listener != null)
    				{

             		    if(response.isSuccessful())
             		    {
             		    	// Success passes the code through, while both failure paths pass null
             		    	// for it.
             		    	listener.onExecuted(response.body().string(), name, code, operation_time, 0);
             		    }
             		    else
             		    {
             		    	listener.onExecuted(null, name, null, operation_time, 99);
             		    }  		    
    				}
    				response.close();
    			}
    				
    		};
    		
    		WeatherAPI.getAreaDetailByCodeAPI(context, callback, code);
        }
        else
        	if(listener != null)
        		listener.onExecuted(json_string, name, code, operation_time, 0);
	}
	
	/**
	 * Same flow as searchForPrefecture, but it uses the wide-area store and the wide-area API.
	 */
	public void searchForWideArea(Context context, final String name, final String code, final long operation_time) {
		cancel_flg = false;
		is_running = true;
		
        String json_string = PreferenceUtils.getResponseWideAreaJson(context, code);
        if(json_string == null || json_string.length() <= 0)
        {		
    		Callback callback = new Callback()
    		{

    			@Override
    			public void onFailure(Call call, IOException e)
    			{
    				if(listener != null)
    		     		listener.onExecuted(null, name, null, operation_time, 99);
    			}

    			@Override
    			public void onResponse(Call call, Response response) throws IOException
    			{		
    				if(listener != null)
    				{
             		    if(response.isSuccessful())
             		    {
             		    	listener.onExecuted(response.body().string(), name, code, operation_time, 0);
             		    }
             		    else
             		    {
             		    	listener.onExecuted(null, name, null, operation_time, 99);
             		    }
    				}
    				response.close();
    			}
    				
    		};
    		
    		WeatherAPI.getAreaDetailByWideAreaCodeAPI(context, callback, code);
        }
        else
        	if(listener != null)
        		listener.onExecuted(json_string, name, code, operation_time, 0);
	}
	
	/**
	 * Returns the flag that each search method sets to true.
	 */
	public boolean isRunning(){return this.is_running;}
		
	public void setSearchListener(SearchAreaListener l){this.listener = l;}
}
