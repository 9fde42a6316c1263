/*
 * Holds compile-time string constants naming the upload and download S3 buckets and the API key
 * and host.
 */
package jp.co.solnevan.mtl.osharetenki.api;

/**
 * 以下のS3のバケット名/API_KEY/API_HOSTが記述されています。
 */
public class ApiConfig {

	/**
	 * Upload and download use separate bucket constants, so changing one leaves the other
	 * direction untouched.
	 */
	public static final String S3_UPLOAD_BUCKET_NAME	= "6ac25bca7e541ff80f4bc812efde631e104ed94b760b76e4e4c0d5b149762937";
	public static final String S3_DOWNLOAD_BUCKET_NAME	= "4e136553f363a5c43b23ab0ef1a4b004b1a4640695773ab098a6d3ab489628ed";

	public static final String API_KEY                  = "456119153e310ee5bfd68b9022a4f4496d98cc63ce9bd7b2fdfc1fe2e2e7a5ecee43662562c5ef2c20877bfe17ebee2f2fd6e91e39523621f67afc87cc4177bf";
	public static final String API_HOST                 = "4a7056f0b214c3429cf49f845d12bc01ffdd17bd03c21041b43fcae9971d331e";

}
