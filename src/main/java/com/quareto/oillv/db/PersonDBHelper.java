/*
 * Defines the schema of a local SQLite database with four tables, person, friends, stranger and
 * dontdisturb, and creates them through SQLiteOpenHelper. The table names and CREATE statements
 * are public constants, so PersonDBManager reuses them in its queries and when it recreates the
 * friends table. Every constructor passes DATABASE_VERSION to the superclass, so that constant
 * alone decides when SQLiteOpenHelper calls onUpgrade. onUpgrade drops all four tables and
 * rebuilds them empty, so stored rows are lost.
 */
package com.quareto.oillv.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper:SQLite辅助器
 *
 */
public class PersonDBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "person.db";
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on existing databases, which
     * discards every row in all four tables.
     */
    private static final int DATABASE_VERSION = 4;
    public static final String TABLE_NAME = "person";

    public static final String DONTDISTURB = "dontdisturb";

    public static final String FRIENDS_TABLE_NAME = "friends";
    public static final String STRANGER_TABLE_NAME = "stranger";
    /**
     * The column order here must match the 14 positional placeholders in
     * PersonDBManager.addPerson, because that insert does not name its columns.
     */
    public static final String CREATE_Tables = "create table if not exists "
            + TABLE_NAME
            + " (id integer primary key, "
            + "nickname varchar(200), "
            + "avatar varchar(200), "
            + "sex integer, "
            + "pro integer, "
            + "city integer, "
            + "area integer, "
            + "company text, "
            + "des text, "

            + "category integer, "
            + "p_name varchar(50), "
            + "c_name varchar(50), "
            + "a_name varchar(50), "
            + "category_name varchar(50)" + ")";


    /**
     * addFriend fills these 11 columns by position in this order, and it writes the bean's mobile
     * value into the phone column.
     */
    public static final String CREATE_F_TABLES = "create table if not exists "
            + FRIENDS_TABLE_NAME
            + " (mid integer primary key, "
            + "nickname varchar(200), "
            + "avatar varchar(200), "
            + "sex integer, "
            + "company varchar(100), "
            + "address varchar(100), "

            + "status integer, "
            + "category varchar(100), "
            + "desc varchar(100), "
            + "nickname_note varchar(40), "
            + "phone varchar(40)" + ")";


    /**
     * There are only four columns, and addStranger inserts into them by position in this order.
     */
    public static final String CREATE_STRANGER_TABLES = "create table if not exists "
            + STRANGER_TABLE_NAME
            + " (mid integer primary key , "
            + "nickname varchar(200), "
            + "avatar varchar(200), "


            + "company varchar(100)" + ")";

    /**
     * targetid is the primary key, so each id can appear only once.
     */
    public static final String CREATE_DISTRUB = "create table if not exists "
            + DONTDISTURB
            + " (targetid integer primary key)";


    /**
     * The version argument is not used here, since DATABASE_VERSION is passed instead.
     */
    public PersonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version,
                          DatabaseErrorHandler errorHandler) {
        super(context, name, cursorFactory, DATABASE_VERSION, errorHandler);
    }

    public PersonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, DATABASE_VERSION);
    }

    // 新建PersonDBHelper的实例
    public PersonDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * 步骤:1、创建person表2、创建friends表，3，创建stranger表，4，创建dontdisturb表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because of "if not exists", these statements can run again without failing when a table
        // is already present, as createFriTable does for friends.
        db.execSQL(CREATE_Tables);
        db.execSQL(CREATE_F_TABLES);
        db.execSQL(CREATE_STRANGER_TABLES);
        db.execSQL(CREATE_DISTRUB);
    }

    /*
     * 升级数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No data is kept on upgrade: all four tables are dropped whatever oldVersion is, and then
        // onCreate recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("drop table if exists " + FRIENDS_TABLE_NAME);
        db.execSQL("drop table if exists " + STRANGER_TABLE_NAME);
        db.execSQL("drop table if exists " + DONTDISTURB);
        onCreate(db);
    }
}
