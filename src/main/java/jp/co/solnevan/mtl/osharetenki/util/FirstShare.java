/*
 * Defines the two int flag values recording whether sharing has happened.
 */
package jp.co.solnevan.mtl.osharetenki.util;

public final class FirstShare {

    /**シェアしていない**/
    public static final int NOT_SHARE = 0;

    /**シェア**/
    public static final int SHARE = 1;

}
