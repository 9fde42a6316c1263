/*
 * Saves bitmaps as JPEG files in the public Pictures directory, removes and adds MediaStore image
 * rows, reports external-storage state, and reads or writes text files in the public Downloads
 * directory. saveBitmapToSd chains the others: it creates the directory and stops with a toast
 * unless getSDState reports mounted. It then deletes any MediaStore row for the target path,
 * checks free space with hasSDAvailableSpace, and writes the file. It returns the path on success
 * and null otherwise, and registering the new file is left to a separate insertMediaStore call.
 * The text-file methods print exceptions and return normally, so callers get no error signal.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;

public class SdFileUtils {
	public static final String TAG = "SdFileUtils";
	
	/**
	 * These codes double as indexes into the sdcard_state string array in getSDStateMessage, so
	 * their order must match that array.
	 */
	public static final class SDState {
		// メディアがマウントされている(読み込み/書き込み可)
		public static final int MEDIA_MOUNTED = 0;
		// メディアがマウントされているが読み込み専用
		public static final int MEDIA_MOUNTED_READ_ONLY = 1;
		// メディアが全く無いか、ジャックに挿入されていない
		public static final int MEDIA_REMOVED = 2;
		// メディアはジャックに挿入されているが、マウントされていない(閲覧できない)
		public static final int MEDIA_SHARED = 3;
		// メディアのマウントされていない、その他の状態
		public static final int MEDIA_OTHER = 4;
	}

	/**
	 * bitmapをSDに保存する
	 * 
	 * @param context
	 * @param bitmap
	 * @param fileName
	 * @param quality
	 *            1 - 100の画像品質
	 * @return 保存先のパス、SD状態不良・容量不足時はnull
	 */
	public static String saveBitmapToSd(Context context, Bitmap bitmap, String fileName, int quality) {

		File cameradir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Runs before the state check, and its result is not checked.
		cameradir.mkdirs();

		// 外部記憶装置がない場合
		int state = getSDState();
		// Only state 0 (mounted) continues. Read-only, removed, shared and other stop here with
		// a toast.
		if (state > SDState.MEDIA_MOUNTED) {
			Toast.makeText(context, context.getResources().getText(R.string.image_not_stored_sd_card) + getSDStateMessage(context, state), Toast.LENGTH_LONG).show();
			return null;
		}

		ContentResolver contentResolver = context.getContentResolver();

		StringBuilder filepaths = new StringBuilder();
		filepaths.append(cameradir.getAbsolutePath());
		filepaths.append("/");
		filepaths.append(fileName);

		File delFile = new File(filepaths.toString());
		// Drops any MediaStore row that already points at this path before the file is rewritten.
		deleteImage(contentResolver, delFile);

		// ストレージの容量不足
		if (!hasSDAvailableSpace((long) bitmap.getRowBytes() * bitmap.getHeight())) {
			Toast.makeText(context, context.getResources().getText(R.string.image_not_stored_sd_card) + "" + context.getResources().getText(R.string.capacity_shortage), Toast.LENGTH_LONG).show();
			return null;
		}

		OutputStream fOutputStream = null;
		try {
			// FileOutputStream truncates an existing file of the same name, so the old image is
			// replaced.
			fOutputStream = new FileOutputStream(new File(cameradir, fileName));
			// bitmapをJPEGにしてストリームにセット
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOutputStream);

		} catch (IOException e) {
			// A FileNotFoundException from opening the stream is an IOException and also ends
			// here.
			e.printStackTrace();
			return null;

		} finally {
			if (fOutputStream != null) {
				try {
					fOutputStream.close();
				} catch (Exception e) {
				}
			}
		}

		// The path is returned only when the write did not throw IOException; otherwise null is
		// returned.
		return filepaths.toString();
	}
	
	public static Uri insertMediaStore(Context context, File file) {

		// The subtype is the text after the last dot: "photo.jpg" becomes image/jpeg and "a.png"
		// becomes image/png. A name with no dot uses the whole name.
		String[] string = file.getName().split("\\.");
		String mimeTypeImageSub = string[string.length - 1];
		if ("jpg".equals(mimeTypeImageSub)) {
			mimeTypeImageSub = "jpeg";
		}

		ContentValues insValues = new ContentValues();
		insValues.clear();
		long insDate = System.currentTimeMillis();
		insValues.put(MediaStore.Images.Media.TITLE, file.getName());
		insValues.put(MediaStore.Images.Media.MIME_TYPE, "image/" + mimeTypeImageSub);
		insValues.put(MediaStore.Images.Media.DATE_ADDED, insDate);
		insValues.put(MediaStore.Images.Media.DATE_TAKEN, insDate);
		insValues.put(MediaStore.Images.Media.DATE_MODIFIED, insDate);
		// The absolute path stored here is what deleteImage later matches against.
		insValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

		Uri insUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insValues);
		return insUri;

	}
	
	public static void deleteImage(ContentResolver contentResolver, File file) {
		String where = MediaStore.Images.ImageColumns.DATA + " = ?";
		String selectionArgs[] = { file.getAbsolutePath() };
		String[] columns = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, selectionArgs, null);

		// Only the first matching row is deleted, and an empty result deletes nothing.
		if (cursor.moveToFirst()) {
			long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			// Appends the row id to the images content URI, so id 42 gives that URI ending in /42.
			Uri deleteUri = ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(), id).build();
			contentResolver.delete(deleteUri, null, null);
		}
		cursor.close();
	}
	
	/**
	 * ストレージがマウントされているか確認する
	 * 
	 * @return SDStatus
	 */
	public static int getSDState() {

		String state = Environment.getExternalStorageState();
		 
		int sd_state = SDState.MEDIA_REMOVED;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
		 	sd_state = SDState.MEDIA_MOUNTED;
		}
		else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {			 
			sd_state = SDState.MEDIA_MOUNTED_READ_ONLY;			
		}
		else if (state.equals(Environment.MEDIA_REMOVED)) {
		 	sd_state = SDState.MEDIA_REMOVED;
		}
		else if (state.equals(Environment.MEDIA_SHARED)) {
		 	sd_state = SDState.MEDIA_SHARED;
		}
		else {
		 	// Any state not listed above, such as unmounted or checking, maps to MEDIA_OTHER.
		 	sd_state =  SDState.MEDIA_OTHER;
		}
		return sd_state;	
	}

	/**
	 * ストレージの状態メッセージを取得する
	 * 
	 * @return 状態メッセージ
	 */
	public static String getSDStateMessage(Context context, int state) {

		String[] statusArray = context.getResources().getStringArray(R.array.sdcard_state);
		// Out-of-range codes such as 7 give a fixed placeholder. In-range codes need the array to
		// have at least five entries.
		if (state < 0 || state > SDState.MEDIA_OTHER) {
			return "???";
		}
		return statusArray[state];
	}

	/**
	 * ストレージの空き容量をチェック
	 * 
	 * @param byteSize
	 * @return true : 空き
	 */
	public static boolean hasSDAvailableSpace(long byteSize) {

		long freeableSize = 0;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs fs = new StatFs(path);

		// Casting to long before multiplying keeps large volumes from overflowing int; for
		// example, 1,000,000 blocks of 4096 bytes is 4,096,000,000. Free space must be strictly
		// greater than the requested size.
		freeableSize = (((long) fs.getAvailableBlocks()) * fs.getBlockSize());
		if (freeableSize > byteSize) {
			return true;
		}
		return false;
	}

	/**
	 * ファイル操作
	 * 
	 * @param contentText
	 * @param fileName
	 */
	public static void writeStringToTextFile(String contentText, String fileName) {

		try {
			
			// The file sits directly in the public Downloads directory and is overwritten if it
			// exists. The writer uses the platform default charset.
			String pathParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
			
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(pathParent));

			try {
				writer.write(contentText);

				writer.flush();
			} finally {
				// close runs even when write throws, and the exception then reaches the catch
				// blocks below.
				writer.close();
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * テキストファイルから文字列を取得
	 * 
	 * @param fileName
	 * @return
	 */
	public static List<String> getStringListFromTextFile(String fileName) {

		List<String> contentList = new ArrayList<String>();
		try {
			String pathParent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;

			File target = new File(pathParent);

			// A missing file gives an empty list, and an error mid-read keeps the lines read so
			// far.
			BufferedReader br = new BufferedReader(new FileReader(target));
			try {
				String line;

				while ((line = br.readLine()) != null) {

					contentList.add(line);
				}
			} finally {
				br.close();
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contentList;
	}
}
