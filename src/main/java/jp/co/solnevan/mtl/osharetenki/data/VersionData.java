/*
 * Serializable holder of four public, mutable string fields, all null until assigned.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import java.io.Serializable;

public class VersionData implements Serializable {

	private static final long serialVersionUID = 590365531438720519L;

	public String type;

	public String latestVersion;

	public String title;

	public String body;

}
