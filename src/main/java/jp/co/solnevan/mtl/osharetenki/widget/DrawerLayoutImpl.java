/*
 * A package-private contract with one method taking untyped insets and a draw flag.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

interface DrawerLayoutImpl {
    public void setChildInsets(Object insets, boolean draw);
}
