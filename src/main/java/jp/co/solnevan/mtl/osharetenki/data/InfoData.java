/*
 * Plain serializable holder of an integer type and three strings: date, title and body.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;

public class InfoData implements Serializable {
	/**
	 * Fixed so serialized instances keep matching this class.
	 */
	private static final long serialVersionUID = 4779001693973637114L;
	
	public int type;
	public String date;
	public String title;
	public String body;
}
