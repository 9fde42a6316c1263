/*
 * Click listener bound to one area row: it keeps the area code, area name and prefecture name
 * given at construction and, on click, passes them with the clicked view to the wrapped listener's
 * onPrefClick. Its own SearchAreaListener methods have empty bodies.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.view.View;

public class OnLineClickListener implements View.OnClickListener, AreaSearcher.SearchAreaListener {
    private String area_code;
    private String area_name;
    private String pref_name;
    private AreaSearcher.SearchAreaListener listener;
    
    public OnLineClickListener(
            AreaSearcher.SearchAreaListener listener, String area_code, String area_name, String pref_name) {
        this.area_code = area_code;
        this.area_name = area_name;
        this.pref_name = pref_name;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The clicked view itself is passed on, so the receiver knows which row fired.
        listener.onPrefClick(v, area_code, area_name, pref_name);
    }
    
    @Override
    public void onExecuted(String area_code, String area_name, String pref_name, long time, int weatherCode) {
    }

    @Override
    public void onPrefClick(View v, String area_code, String area_name, String pref_name) {
    }
}
