/*
 * Decides whether any of the areas saved in the Store matches a list of region codes. The area
 * list is loaded once in the constructor, so areas saved later are not seen by this instance.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;

public class RegionMatchControl {
    public static final String TAG = "RegionMatchControl";

    List<AreaData> areaList;

    public RegionMatchControl(Context context) {
        areaList = Store.loadAreaList(context);
    }

    public boolean isMatch(ArrayList<String> codes) {
        // No codes means every region matches
        if (codes == null || codes.size() == 0) {
            return true;
        }

        for (AreaData data : areaList) {
            for (String code : codes) {
                // Prefix match, so a code "13" matches area "130010".
                if (data.area_code.startsWith(code)) {
                    return true;
                }
            }
        }
        return false;
    }
}
