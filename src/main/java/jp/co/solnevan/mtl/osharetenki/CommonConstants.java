package jp.co.solnevan.mtl.osharetenki;

/**
 * Constants shared across screens.
 */
public class CommonConstants {

	/**
	 * Push conditions: the rain probability (%) from which a push is sent, 0 meaning always. The
	 * order is that of the rows div1..div7 of the condition picker.
	 */
	public static final int[] CONDITION_ARRAY = { 0, 10, 30, 50, 70, 90, 100 };
}
