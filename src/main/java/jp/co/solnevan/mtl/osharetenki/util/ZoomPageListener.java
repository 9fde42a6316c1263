/*
 * Callback interface told the index of a page image once that image is shown.
 */
package jp.co.solnevan.mtl.osharetenki.util;

public interface ZoomPageListener {
    /** 一枚のページ画像が表示されたときに通知するコールバック */
    public void onDisplayed(int index);
}
