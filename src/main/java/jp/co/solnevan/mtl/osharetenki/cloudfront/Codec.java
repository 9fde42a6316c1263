/*
 * Package-private byte-array codec: encode, and decode taking a length limit.
 */
package jp.co.solnevan.mtl.osharetenki.cloudfront;

interface Codec {
	byte[] encode(byte[] data);
	byte[] decode(byte[] data, int maxLength);
}
