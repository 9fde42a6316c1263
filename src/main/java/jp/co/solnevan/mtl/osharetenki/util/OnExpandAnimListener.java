/*
 * Callback interface with a test on a group position and tag, plus a notice keyed by tag.
 */
package jp.co.solnevan.mtl.osharetenki.util;

public interface OnExpandAnimListener {

    public boolean isTarget(int groupPosition, String tag);

    public void onCloseEndAnim(String tag);

}
