/*
 * openDatabase must run before getDatabase returns anything but null. It opens through a
 * SQLiteOpenHelper whose onCreate and onUpgrade both end in load, which creates the three tables
 * and fills them from the asset file one line at a time with a precompiled insert per table.
 */
package com.quareto.oillv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 省、市、区县库（regions.db）：第一次打开时从 assets/regions.csv 建表并导入，之后直接打开。
 * 表 province(_id, name)、city(_id, name, pro_id)、area(_id, name, pro_id)，
 * _id 是国家行政区划代码，city.pro_id 是所属省，area.pro_id 是所属市。
 * regions.csv 每行：表名,_id,name[,pro_id]。
 */
public class DBManager {
    private static final String DB_NAME = "regions.db";
    /** regions.csv 改了就加 1，已装的库会重建 */
    private static final int DB_VERSION = 1;
    private Context context;
    private SQLiteDatabase database;

    public DBManager(Context context) {
        this.context = context;
    }

    /**
     * getWritableDatabase runs onCreate on the first open and onUpgrade when DB_VERSION is above
     * the stored version, on the calling thread, so the first call does the whole import before
     * returning.
     */
    public void openDatabase() {
        database = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                load(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables are dropped, not altered, so rows added on the device are lost on
                // upgrade; load then rebuilds everything from the asset.
                db.execSQL("drop table if exists province");
                db.execSQL("drop table if exists city");
                db.execSQL("drop table if exists area");
                load(db);
            }
        }.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    private void load(SQLiteDatabase db) {
        db.execSQL("create table province (_id integer primary key, name text)");
        db.execSQL("create table city (_id integer primary key, name text, pro_id integer)");
        db.execSQL("create table area (_id integer primary key, name text, pro_id integer)");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("regions.csv"), "UTF-8"));
            // One compiled statement per table, reused for every line of that table; the key is
            // the first CSV field.
            Map<String, SQLiteStatement> inserts = new HashMap<String, SQLiteStatement>();
            inserts.put("province", db.compileStatement("insert into province values(?,?)"));
            inserts.put("city", db.compileStatement("insert into city values(?,?,?)"));
            inserts.put("area", db.compileStatement("insert into area values(?,?,?)"));
            String line;
            while ((line = reader.readLine()) != null) {
                // There is no quoting, so names must not contain commas. A province line yields
                // two values and city or area lines three, matching the placeholders.
                String[] f = line.split(",");
                // An unknown table name gives a null statement and a NullPointerException on the
                // next line, which aborts the import.
                SQLiteStatement insert = inserts.get(f[0]);
                // All values are bound as text; the integer affinity of the _id and pro_id columns
                // makes SQLite store numeric text as integers.
                insert.bindAllArgsAsStrings(Arrays.copyOfRange(f, 1, f.length));
                insert.executeInsert();
            }
            reader.close();
        } catch (IOException e) {
            // An IOException becomes unchecked, so a missing asset makes openDatabase throw.
            // SQLiteOpenHelper runs onCreate and onUpgrade in a transaction, so a failed import
            // rolls back and is retried on the next open.
            throw new RuntimeException(e);
        }
    }
}
