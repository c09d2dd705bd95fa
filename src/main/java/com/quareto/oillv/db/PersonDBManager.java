/*
 * Wraps a single writable SQLite connection, opened in the constructor through PersonDBHelper, and
 * offers read and write helpers for its four tables. The person table acts as a single-row store:
 * addPerson clears it before inserting, and findPerson returns its first row or null. Friends,
 * strangers and the do-not-disturb list are keyed by an id. Each lookup fills a bean from the
 * cursor's first row and closes the cursor before it returns. Every insert depends on the column
 * order of PersonDBHelper's create statements.
 */
package com.quareto.oillv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.beans.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理用户
 *
 */
public class PersonDBManager {
    private PersonDBHelper helper;
    /**
     * The connection stays open for the manager's whole lifetime, because no method in this class
     * closes it.
     */
    private SQLiteDatabase db;

    public PersonDBManager(Context context) {
        helper = new PersonDBHelper(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
        // mFactory);
        // 所以要确保context已初始化,我们可以把实例化PersonDBManager的步骤放在Activity的onCreate里
        db = helper.getWritableDatabase();
    }

    /**
     * Keeps at most one row. If findPerson finds any row, every row is deleted first, and only
     * then is the bean inserted.
     */
    public void addPerson(PersonBean bean) {
        if (findPerson() != null) {
            db.execSQL("delete from " + PersonDBHelper.TABLE_NAME
                    + " where 1=1");
        }
        // The 14 values map one to one, in order, onto the columns id through category_name. If
        // either list is reordered, data lands in the wrong columns.
        db.execSQL("insert into " + PersonDBHelper.TABLE_NAME
                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{bean.getId(), bean.getNickname(),
                        bean.getAvatar(), bean.getSex(), bean.getPro(),
                        bean.getCity(), bean.getArea(), bean.getCompany(),
                        bean.getDes(), bean.getCategory(), bean.getP_name(),
                        bean.getC_name(), bean.getA_name(),
                        bean.getCategory_name()});

    }

    /**
     * mid is the primary key, so adding a mid that is already stored makes execSQL throw a
     * constraint exception.
     */
    public void addFriend(SortModel bean) {

        db
                .execSQL(
                        "insert into " + PersonDBHelper.FRIENDS_TABLE_NAME
                                + " values(?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{bean.getMid(),
                                bean.getNickname(), bean.getAvatar(),
                                bean.getSex(), bean.getCompany(),
                                bean.getAddress(), bean.getStatus(),
                                bean.getCategory(), bean.getDesc(),
                                bean.getNickname_note(), bean.getMobile()});

    }

    /**
     * Only mid, nickname, avatar and company are saved; the bean's other fields are not stored for
     * strangers.
     */
    public void addStranger(SortModel bean) {

        db.execSQL("insert into " + PersonDBHelper.STRANGER_TABLE_NAME
                        + " values(?,?,?,?)",
                new Object[]{bean.getMid(), bean.getNickname(), bean.getAvatar(),
                        bean.getCompany()});

    }

    /**
     * This never returns null. When no row matches, it returns a new SortModel with no fields set,
     * so callers must check its fields, not null.
     */
    public SortModel findStrangerById(int mid) {
        Cursor cursor = db.rawQuery("select * from "
                + PersonDBHelper.STRANGER_TABLE_NAME + " where mid=" + mid, null);
        // The cursor has to be moved onto the first row before any column is read. On an empty
        // cursor the move fails, and the getCount check below skips the reads.
        cursor.moveToFirst();
        System.out.println("cursor:" + cursor.getCount());

        SortModel bean = new SortModel();
        if (cursor.getCount() > 0) {

            bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            bean.setNickname(cursor.getString(cursor
                    .getColumnIndex("nickname")));
            bean.setAvatar(cursor.getString(cursor
                    .getColumnIndex("avatar")));
            bean.setCompany(cursor.getString(cursor.getColumnIndex("company")));

        }
        cursor.close();
        return bean;
    }

    /**
     * Overwrites every profile column except id on the row whose id equals bean.getId(). If no row
     * has that id, nothing changes and no row is added.
     */
    public void updatePerson(PersonBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("des", bean.getDes());
        cv.put("a_name", bean.getA_name());
        cv.put("area", bean.getArea());
        cv.put("avatar", bean.getAvatar());
        cv.put("c_name", bean.getC_name());
        cv.put("category", bean.getCategory());
        cv.put("category_name", bean.getCategory_name());
        cv.put("company", bean.getCompany());
        cv.put("city", bean.getCity());
        cv.put("pro", bean.getPro());
        cv.put("p_name", bean.getP_name());
        cv.put("sex", bean.getSex());
        cv.put("nickname", bean.getNickname());
        db.update(PersonDBHelper.TABLE_NAME, cv,
                "id=" + bean.getId(), null);
    }

    /**
     * Reads only the first row, which is enough since addPerson keeps at most one. It returns null
     * when the table is empty, and addPerson relies on that to decide whether to clear the table.
     */
    public PersonBean findPerson() {

        Cursor cursor = db.rawQuery(
                "select * from " + PersonDBHelper.TABLE_NAME, null);
        // The bean is created first and is replaced by null below when the cursor has no rows.
        PersonBean bean = new PersonBean();

        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
            bean.setDes(cursor.getString(cursor.getColumnIndex("des")));
            bean.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            bean.setA_name(cursor.getString(cursor.getColumnIndex("a_name")));
            bean.setArea(cursor.getInt(cursor.getColumnIndex("area")));
            bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            bean.setC_name(cursor.getString(cursor.getColumnIndex("c_name")));
            bean.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
            bean.setCategory_name(cursor.getString(cursor
                    .getColumnIndex("category_name")));
            bean.setCity(cursor.getInt(cursor.getColumnIndex("city")));
            bean.setPro(cursor.getInt(cursor.getColumnIndex("pro")));
            bean.setP_name(cursor.getString(cursor.getColumnIndex("p_name")));
            bean.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        } else {
            bean = null;
        }
        cursor.close();

        return bean;
    }

    /**
     * Builds one bean per friends row. An empty table gives an empty list, not null.
     */
    public List<SortModel> findFriends() {

        Cursor cursor = db.rawQuery("select * from "
                + PersonDBHelper.FRIENDS_TABLE_NAME, null);
        /*
		 *
		 * 3Cursor提供了一组getXxx()的方法用于获取指针指向行的数据：
getColumnCount()：获取总列数
getColumnIndex(String columnName)：返回某列名对应的列索引值
getColumnName(int columnIndex)：返回某列索引对应的列名
getColumnNames()：返回一个String[]，表示该Cursor的所有列名
moveToFirst()：将指针移动到第一行；
moveToLast()：将指针移动到最后一行；
move(int offset)：将指针向上/下移动参数指定的行数
moveToPosition(int position)：将指针移动到参数指定的行
moveToPrevious()：将指针移动到上一行；
moveToNext()：将指针移动到下一行；
getPosition()：获取指针当前位置
getCount()：获取总行数
		 */
        cursor.moveToFirst();
        System.out.println("cursor:" + cursor.getCount());

        List<SortModel> peopleBeans = new ArrayList<SortModel>();
        int count = cursor.getCount();
        // The loop runs getCount times. This works because moveToFirst has already placed the
        // cursor on the first row, and each pass advances it by exactly one row.
        for (int i = 0; i < count; i++) {
            SortModel bean = new SortModel();
            bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            bean.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            bean.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            bean.setCategory(cursor.getString(cursor.getColumnIndex("category")));

            bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            bean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
            bean.setNickname_note(cursor.getString(cursor
                    .getColumnIndex("nickname_note")));
            // The column is named phone, but the bean stores it as mobile.
            bean.setMobile(cursor.getString(cursor
                    .getColumnIndex("phone")));

            peopleBeans.add(bean);
            cursor.moveToNext();
        }
        cursor.close();

        return peopleBeans;
    }

    /**
     * Fills only mid, avatar, nickname, nickname_note and company, while findFriemdsAllInforById
     * reads every column. If no row matches, it returns an empty bean.
     */
    public SortModel findFriendById(int mid) {
        Cursor cursor = db.rawQuery("select * from "
                + PersonDBHelper.FRIENDS_TABLE_NAME + " where mid=" + mid, null);

        cursor.moveToFirst();

        SortModel bean = new SortModel();
        if (cursor.getCount() > 0) {

            bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            bean.setNickname_note(cursor.getString(cursor.getColumnIndex("nickname_note")));
            bean.setCompany(cursor.getString(cursor.getColumnIndex("company")));

        }
        cursor.close();
        return bean;
    }

    /**
     * Maps a single row with the same full set of columns as findFriends. mid is bound as a query
     * argument, not joined into the SQL. If no row matches, an empty SortModel is returned.
     */
    public SortModel findFriemdsAllInforById(String mid) {
        SortModel bean = new SortModel();
        Cursor cursor = db.rawQuery("select * from "
                + PersonDBHelper.FRIENDS_TABLE_NAME + " where mid=?",
                new String[]{String.valueOf(mid)});
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            bean.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            bean.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            bean.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
            bean.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            bean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            bean.setCategory(cursor.getString(cursor.getColumnIndex("category")));

            bean.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            bean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
            bean.setNickname_note(cursor
                    .getString(cursor.getColumnIndex("nickname_note")));
            bean.setMobile(cursor
                    .getString(cursor.getColumnIndex("phone")));

        }
        cursor.close();
        return bean;
    }

    /**
     * Counts rows by opening a select * cursor and reading getCount. Within this class only
     * addPerson inserts here, so the result is 0 or 1.
     */
    public int query() {
        Cursor cursor = db.rawQuery(
                "select * from " + PersonDBHelper.TABLE_NAME, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int queryFriends() {

        Cursor cursor = db.rawQuery("select * from "
                + PersonDBHelper.FRIENDS_TABLE_NAME, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Changes only nickname_note. note is bound as an argument, while mid is joined into the SQL
     * as an int, and a mid with no row updates nothing.
     */
    public void updateFriendsNameNote(int mid, String note) {
        db.execSQL("update friends set nickname_note=? where mid="
                + mid, new Object[]{note});
    }

    /**
     * Deleting a mid that is not present has no effect.
     */
    public void deleteFriend(int mid) {
        db.execSQL("delete from friends" + " where mid=" + mid);

    }

    /**
     * Looks only in the friends table and returns true when a row with this mid exists.
     */
    public boolean findPeopleById(int mid) {

        Cursor cursor = db.rawQuery("select * from "
                + PersonDBHelper.FRIENDS_TABLE_NAME + " where mid=" + mid, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Recreates the friends table after deleteFriends has dropped it. Thanks to "if not exists",
     * calling it while the table is present does nothing.
     */
    public void createFriTable() {

        db.execSQL(PersonDBHelper.CREATE_F_TABLES);
    }

    /**
     * Drops the friends table itself rather than emptying it, and without "if exists", so a second
     * call throws. createFriTable must run before friends are read or added again.
     */
    public void deleteFriends() {
        db.execSQL("drop table " + PersonDBHelper.FRIENDS_TABLE_NAME);
    }

    /**
     * Drops the person table without recreating it. No method here runs CREATE_Tables again, so
     * findPerson, addPerson, updatePerson and query fail while the table is absent.
     */
    public void deletePerson() {
        db.execSQL("drop table " + PersonDBHelper.TABLE_NAME);
    }

    /**
     * 插入屏蔽的好友
     */
    public void insertDontDistrub(String targetid) {
        // targetid is the primary key, so inserting an id that is already listed makes execSQL
        // throw.
        db.execSQL("insert into " + PersonDBHelper.DONTDISTURB
                + " values(?)", new Object[]{targetid});
    }

    /**
     * 删除屏蔽的好友
     */
    public void deleteDontDistrub(String targetid) {
        // Deletes the id if it is stored; an id that is not listed is ignored.
        db.execSQL("delete from " + PersonDBHelper.DONTDISTURB
                + " where targetid=?", new Object[]{targetid});
        System.out.println("---------------delete+" + targetid);
    }

    /**
     * 查询是否在屏蔽列表中
     */
    public boolean findDontDistrub(String targetid) {
        // The id "rong" counts as listed without any table lookup. A null targetid throws
        // NullPointerException here, before any query runs.
        if (targetid.equals("rong")) {
            return true;
        }
        Cursor cursor = db.rawQuery("select * from "
                + PersonDBHelper.DONTDISTURB + " where targetid=?",
                new String[]{targetid});
        // Any matching row means the id is on the list.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

}
