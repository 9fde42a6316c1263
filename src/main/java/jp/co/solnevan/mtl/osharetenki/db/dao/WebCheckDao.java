/*
 * Records URLs stamped with server time and answers whether a URL has been recorded, using
 * WebCheckEntity for row values, query text and cursor conversion, and its lock to serialise
 * access. The Context is a static field shared by every instance, so whichever non-null
 * constructor argument or setContext value came last is what all instances use for the database
 * and the server time.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.entity.WebCheckEntity;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class WebCheckDao {
    
    public final static String TAG = "WebCheckDao";
    
    private static Context context;
    
    public WebCheckDao(Context context) {
        if(context != null) {
            WebCheckDao.context = context;
        }
    }
    
    /**
     * Unlike the constructor, this replaces the shared context even with null, which affects every
     * existing instance.
     */
    public static void setContext(Context context) {
        WebCheckDao.context = context;
    }
    
    public void insert(String url) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        WebCheckEntity entity = WebCheckEntity.getInstance();
        synchronized (entity.getSync()) {
            try {
                ContentValues values = entity.getContentValues(url, PreferenceUtils.getServerTime(context));
                db.insert(entity.getName(), null, values);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isChecked(String url) {
        SQLiteDatabase db = DbOpenHelper.getDatabase(context);
        WebCheckEntity entity = WebCheckEntity.getInstance();
        synchronized (entity.getSync()) {
            Cursor cursor = null;
            try {
                String sql = entity.getSQLSelectByUrl(url);
                cursor = db.rawQuery(sql, null);
                
                return entity.convertChecked(cursor);
            } catch (SQLiteException e) {
                e.printStackTrace();
                // A failed query reports false, the same answer as for a URL that was never
                // recorded.
                return false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }   
        }
    }
    
}
