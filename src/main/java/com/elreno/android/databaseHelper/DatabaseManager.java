/*
 * Keeps one SQLite handle on external storage and fetches database files over HTTPS. A volatile
 * flag orders the calls: open() waits until the flag is clear, sets it, then replaces the handle,
 * and close() clears it again. Each open() therefore needs a matching close() before another
 * open() can get past its wait. rawQuery() and isOpen() work on whatever handle open() last set.
 * Separately, downDBFile() returns an HTTPS response stream, which writeDBFile() copies into the
 * app's internal files directory.
 */
package com.elreno.android.databaseHelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elreno.android.application.MyApplication;
import com.elreno.android.network.HttpsManager;
import com.elreno.android.util.LogUtil;
import com.elreno.android.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ClientProtocolException;

public class DatabaseManager {
    private final static String LOGTAG = LogUtil.makeLogTag(DatabaseManager.class);
    /**
     * Resolved from the application singleton when the object is built; of the methods here, only
     * writeDBFile() uses it.
     */
    public final String         DATABASE_PATH  = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
    public SQLiteDatabase       mSQLiteDatabase;
    /**
     * Volatile, so a thread looping in open() sees the false written by close() on another thread.
     */
    private volatile boolean isLock = false;
    public DatabaseManager() {
        super();
    }
    
    public void open(String dbname) {
        // busy-wait until the previous user has called close()
        while (isLock) {
            
        }
        // Set before the handle is replaced, so any other caller of open() loops from here until
        // close() runs.
        isLock = true;
        if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
            mSQLiteDatabase.close();
        }
        mSQLiteDatabase = null;
        
        // Lives under the SD path in a "com.elreno.android" folder, not under DATABASE_PATH.
        String databaseFilename = Utils.getSDPath() + "/" + "com.elreno.android" + "/" + dbname;
        File dbFile = new File(databaseFilename);
        // If the folder cannot be made, no empty file is created first, and openOrCreateDatabase
        // is handed the path as it is.
        if (Utils.createDir(Utils.getSDPath() + "/" + "com.elreno.android")) {
            if(!dbFile.exists()){
                try {
                    dbFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        Log.d(LOGTAG, "dbbase path : " + databaseFilename);
        mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
    }
    
    private boolean checkDbExist(String db_fullpath){
        File dbFile = new File(db_fullpath);
        return dbFile.exists();
    }
    
    /**
     * Returns the handle only when it is open and its path is the one open() gives dbname;
     * otherwise null.
     */
    public SQLiteDatabase isOpen(String dbname) {
        if (mSQLiteDatabase != null){
            if (mSQLiteDatabase.isOpen()) {
                // The path is built the same way open() builds it, so "a.db" matches only a handle
                // opened as SD path + "/com.elreno.android/a.db".
                if(mSQLiteDatabase.getPath().equals(Utils.getSDPath() + "/" + "com.elreno.android" + "/" + dbname)){
                    return mSQLiteDatabase;
                }
            }
        }
        return null;
    }
	
    public void close() {
        // The field is not set to null, so after this isOpen() finds a closed handle and returns
        // null.
        isLock = false;
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
        }
    }//public void close()
    
    /**
     * Returns the response body unread, or null after a protocol, state or I/O error; the caller
     * must close the stream, which writeDBFile() does.
     */
    public InputStream downDBFile(String request_url){
        InputStream requestStream = null;
        try {
            org.apache.http.client.HttpClient httpClient = HttpsManager.getHttpsClient();
            org.apache.http.client.methods.HttpGet httpGet = new org.apache.http.client.methods.HttpGet(request_url);
            org.apache.http.HttpResponse httpResponse = httpClient
                    .execute(httpGet);
            org.apache.http.HttpEntity httpEntity = httpResponse.getEntity();
            requestStream = httpEntity.getContent();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        
        return requestStream;
    }
    
    public boolean writeDBFile(String db_filename, InputStream db_is){
        File dbpath = new File(DATABASE_PATH);
        if (!dbpath.exists()) {
            dbpath.mkdirs();
        }

        String databaseFilename = DATABASE_PATH + "/" + db_filename;
        File dbFile = new File(databaseFilename);
        // The copy goes to a .tmp file, which replaces any existing file of that name only once
        // the whole stream is copied; true tells the caller it did.
        File tmpFile = new File(databaseFilename + ".tmp");
        boolean done = false;
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8192];
            int len;
            // The loop stops when read returns -1 at end of stream, and also on a read of 0 bytes.
            while ((len = db_is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            // If the rename fails, the method returns false and the .tmp file is left in place.
            done = tmpFile.renameTo(dbFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Both streams are closed whether or not the copy worked, including the input stream
            // that belongs to the caller.
            closeStream(fos, db_is);
        }
        return done;
    }//public boolean writeDBFile(String db_filename, InputStream db_is)
    
    private void closeStream(FileOutputStream fos, InputStream is){
        try {
            if (fos != null) {
                fos.close();
            }

            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs sql with no bind arguments on the handle open() last set; any exception, including one
     * from a missing handle, is logged and gives null.
     */
    public Cursor rawQuery(String dbname, String sql) {
        Cursor c = null;
            try {
                Log.d(LOGTAG, "sql :  " + sql);
                c = mSQLiteDatabase.rawQuery(sql, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return c;
    }
}
