/*
 * Stores and reads per-file hash records in the FileStaticCheck table. It supports bulk insert, a
 * full read into FileCheckBean objects, deletes by file path or parent path, and a per-folder
 * existence check. It can also refresh one file's hash together with its current size and modified
 * time, and wipe every stored hash. Each method gets a handle from FileCheckDbHelper, does one
 * operation and closes the handle.
 */
package com.zalnovik.hashmaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnovik.hashmaster.model.FileCheckBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the FileStaticCheck table. Every method that opens the database closes it before
 * returning normally, so no handle is kept between calls. The helper hands every call the same
 * handle, so the methods are synchronized: one thread's close must not end another's call.
 */
public class FileCheckDao {

    private FileCheckDbHelper dbHelper ;
    /**
     * queryAll reads the cursor by position 0 to 6, so this order must match the setter used for
     * each index there; existsByParentPath selects only the first entry.
     */
    private String[] columns = {
            "file_name",
            "file_path",
            "file_size",
            "last_check_time",
            "md5",
            "modefy_time",
            "parent_path",
    } ;

    public FileCheckDao(Context context)
    {
        this.dbHelper = new FileCheckDbHelper(context);
    }

    /**
     * The whole list goes into one transaction and is committed at endTransaction. An empty list
     * commits nothing. SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so
     * that row is skipped and the rest still commit. The table has no unique constraint on
     * file_path, so inserting the same path twice gives two rows.
     */
    public synchronized void insertAll(List<FileCheckBean> stores)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        for(int i = 0 ; i < stores.size() ; i++){
            database.insert("FileStaticCheck",null,toContentValues(stores.get(i)));
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }


    /**
     * Returns every row in whatever order SQLite yields, since no ORDER BY is given; an empty
     * table gives an empty list. Size and times sit in varchar columns, and getLong converts the
     * stored text back to a number.
     */
    public synchronized ArrayList<FileCheckBean> queryAll()
    {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("FileStaticCheck",
                columns,null,null,null,null,null);
        ArrayList<FileCheckBean> checkBeans = new ArrayList<>();
        if(cursor != null)
        {
            while(cursor.moveToNext()){
                FileCheckBean checkBean = new FileCheckBean();
                checkBean.setFileName(cursor.getString(0));
                checkBean.setFilePath(cursor.getString(1));
                checkBean.setFileSize(cursor.getLong(2));
                checkBean.setLastCheckTime(cursor.getLong(3));
                checkBean.setMd5(cursor.getString(4));
                checkBean.setModifyTime(cursor.getLong(5));
                checkBean.setParentPath(cursor.getString(6));
                checkBeans.add(checkBean);
            }
        }
        cursor.close();
        database.close();
        return checkBeans;
    }

    /**
     * Matches the full path exactly. Returns the number of rows removed: 0 if none, and more than
     * 1 if the same path was inserted several times.
     */
    public synchronized int deleteByFilePath(String filePath)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String whereSql = "file_path=?";
        int rowsAffected = database.delete("FileStaticCheck",whereSql,new String[]{filePath});
        database.close();
        return rowsAffected;

    }

    /**
     * Exact string match on parent_path, so a folder path with a trailing separator does not match
     * one stored without it.
     */
    public synchronized int deleteByParentPath(String parentPath)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String whereSql = "parent_path=?";
        int rowsAffected = database.delete("FileStaticCheck"
                ,whereSql,new String[]{parentPath});
        database.close();
        return rowsAffected;
    }

    /**
     * Fetches only the file_name column and checks whether any row comes back; true means at least
     * one record has this parent path.
     */
    public synchronized boolean existsByParentPath(String parentPath)
    {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        boolean exists = false ;
        String existsSql = "parent_path=?";
        Cursor cursor =  database.query("FileStaticCheck",
                new String[]{columns[0]},existsSql,new String[]{parentPath},null,null,null);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                cursor.close();
                exists = true ;
            }
            else
                cursor.close();
        }
        database.close();
        return exists ;
    }

    /**
     * Does nothing when the path is missing or is a directory. Otherwise it rewrites md5 and
     * last_check_time and also refreshes file_size and modefy_time from disk. A path with no row
     * in the table updates nothing.
     */
    public synchronized void updateFileCheck(String filePath, String md5, long checkTime)
    {
        File file = new File(filePath);
        if(file.exists() && file.isFile())
        {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("md5",md5);
            values.put("last_check_time",checkTime);
            values.put("file_size",file.length());
            values.put("modefy_time",file.lastModified());
            String whereSql = "file_path=?";
            database.update("FileStaticCheck",values,whereSql,new String[]{filePath});
            database.close();
        }
    }

    /**
     * Column names must match the table created in FileCheckDbHelper, including the modefy_time
     * spelling.
     */
    private ContentValues toContentValues(FileCheckBean bean)
    {
        ContentValues values = new ContentValues();
        values.put("file_name",bean.getFileName());
        values.put("file_path",bean.getFilePath());
        values.put("file_size",bean.getFileSize());
        values.put("last_check_time",bean.getLastCheckTime());
        values.put("md5",bean.getMd5());
        values.put("modefy_time",bean.getModifyTime());
        values.put("parent_path",bean.getParentPath());
        return values;
    }


    /**
     * Sets md5 to an empty string in every row and keeps paths, sizes and times; the null where
     * clause selects all rows.
     */
    public synchronized void clearMd5s() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("md5","");
        database.update("FileStaticCheck",values,null,null);
        database.close();
    }
}
