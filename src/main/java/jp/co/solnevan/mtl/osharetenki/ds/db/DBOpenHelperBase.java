/*
 * Shared base for SQLiteOpenHelper subclasses: it keeps the context and file name, and its static
 * helpers resolve a database file name to its path in the app's database directory to read the
 * path or size, check that the file exists, or delete it.
 */
package jp.co.solnevan.mtl.osharetenki.ds.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public abstract class DBOpenHelperBase extends SQLiteOpenHelper {

	public static final String TAG = "DBOpenHelperBase";

	protected Context mContext = null;
	protected String mDatabaseFileName = null;
	
	public DBOpenHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
		mDatabaseFileName = name;
	}

	protected static String getDatabasePath(Context context, String databaseFileName) {
		return context.getDatabasePath(databaseFileName).getAbsolutePath();
	}

	/**
	 * Deletes only the file at that path; File.delete returns false when the file is missing or
	 * cannot be removed.
	 */
	protected static boolean deleteDatabaseFile(Context context, String databaseFileName) {
		String path = context.getDatabasePath(databaseFileName).getAbsolutePath();
		
		File dbFileObject = new File(path);
		return dbFileObject.delete();
	}

	protected static long getDatabaseFileSize(final Context context, final String databaseFileName) {
		if(context == null) return 0;
		
		String path = context.getDatabasePath(databaseFileName).getAbsolutePath();
		
		File dbFileObject = new File(path);
		return  dbFileObject.exists() ? dbFileObject.length() : 0;
	}
	
	/**
	 * Goes by file size, so a file that exists but is empty counts as no database.
	 */
	protected static boolean existsDataBase(final Context context, final String databaseFileName) {
		if(context == null) return false;
		return getDatabaseFileSize(context, databaseFileName) > 0;
	}
}
