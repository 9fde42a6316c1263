/*
 * Stores each bitmap as a compressed file in one directory and reads it back by decoding that
 * file. Files are named by a name-based UUID of the key, so a put for the same key overwrites the
 * same file. The file's last-modified time stands in as the save time when checking expiry.
 */
package calvizo.core.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 画像をディレクトリに圧縮保存するキャッシュ。期限はファイルの更新時刻で判定する
 */
public class FileCache extends Cache<FileCache.BitmapCacheEntry> {

	/** キャッシュする画像と、ファイル保存時の圧縮方式・画質 */
	public static class BitmapCacheEntry {
		public Bitmap mBitmap;
		public CompressFormat mCompressFormat = CompressFormat.JPEG;
		public int mQuality = 100;
	}

	private final File mDir;

	public FileCache(final File dir) {
		mDir = dir;
	}

	private File file(final String key) {
		// nameUUIDFromBytes gives the same name for the same key on every call, so get and put
		// meet on one file. getBytes uses the platform default charset.
		return new File(mDir, UUID.nameUUIDFromBytes(key.getBytes()).toString());
	}

	@Override
	public BitmapCacheEntry get(final String key, final long maxAge) {
		return get(key, maxAge, null);
	}

	/** @param config デコード時の優先Config。null なら既定 */
	public BitmapCacheEntry get(final String key, final long maxAge, final Bitmap.Config config) {
		final File f = file(key);
		// A missing file, or one older than maxAge, counts as a miss. With maxAge <= 0, only
		// existence matters.
		if (!f.isFile() || isExpired(f.lastModified(), maxAge)) {
			return null;
		}
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		// A file that fails to decode also yields null rather than throwing. The returned entry
		// carries the default format and quality, not the ones used when saving.
		final Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(), opts);
		if (bitmap == null) {
			return null;
		}
		final BitmapCacheEntry entry = new BitmapCacheEntry();
		entry.mBitmap = bitmap;
		return entry;
	}

	@Override
	public void put(final String key, final BitmapCacheEntry entry) {
		final File f = file(key);
		// Creates the directory on first write. If that fails, opening the stream throws a
		// FileNotFoundException, which is caught below as an IOException.
		mDir.mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			entry.mBitmap.compress(entry.mCompressFormat, entry.mQuality, out);
		} catch (IOException e) {
			// Removes a partly written file so that a later get does not decode truncated data.
			f.delete();
		}
	}
}
