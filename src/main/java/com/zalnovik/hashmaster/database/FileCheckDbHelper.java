/*
 * Opens hash_master.db and creates the single FileStaticCheck table the first time the database is
 * opened; FileCheckDao does its reads and writes through this helper.
 */
package com.zalnovik.hashmaster.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileCheckDbHelper extends SQLiteOpenHelper{
    private static final String DB_NAME = "hash_master.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, whose body is empty, so the
     * existing table is left as it is.
     */
    public static final int version = 1 ;

    public FileCheckDbHelper(Context context)
    {
        super(context, DB_NAME, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Numbers are stored in varchar columns, and FileCheckDao never reads the id column.
        db.execSQL("create table FileStaticCheck (id integer primary key autoincrement,file_name varchar(30),parent_path varchar(50),file_path varchar(50),md5 varchar(32),file_size varchar(16),modefy_time varchar(16),last_check_time varchar(16))");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }
}
