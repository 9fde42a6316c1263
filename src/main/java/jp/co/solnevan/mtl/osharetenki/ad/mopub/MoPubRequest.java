/*
 * Ad unit id and target ad count for one MoPubLoader.
 */
package jp.co.solnevan.mtl.osharetenki.ad.mopub;

public class MoPubRequest {
    public String unitId;
    public int number;
}
