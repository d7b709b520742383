/*
 * Keeps a short history of id and name pairs in one SQLite table, Ilike, which onCreate builds and
 * onUpgrade drops and rebuilds. The write methods each open the writable database, run one
 * statement and close it. selectAllDB instead returns an open cursor, and selectDB reads the three
 * highest _id rows into a list held on the helper.
 */
package com.obsalia.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsalia.bean.History_Bean;

import java.util.ArrayList;
import java.util.List;

public class DBHelp extends SQLiteOpenHelper {
    /**
     * Filled only by selectDB, which appends to it and never clears it, so each call returns this
     * same, growing list.
     */
    private List<History_Bean> list = new ArrayList<History_Bean>();

    public DBHelp(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // As integer primary key, _id aliases the SQLite rowid and gets a new value on each insert
        // that omits it.
        db.execSQL("create table Ilike (_id integer primary key,name varchar,id varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version rise drops every stored row before the table is rebuilt.
        if (newVersion > oldVersion) {
            db.execSQL("drop table Ilike");
            onCreate(db);
        }
    }

    public void insertDB(String id,String name) {
        SQLiteDatabase datebase = this.getWritableDatabase();
        if (datebase != null) {
            datebase.execSQL("insert into Ilike (id,name) values (?,?)",
                    new Object[] { id, name });
            datebase.close();
        }
    }

    public void delDB(int id) {
        SQLiteDatabase datebase = this.getWritableDatabase();
        if (datebase != null) {
            datebase.execSQL("delete from Ilike where _id = " + id);
            datebase.close();
        }

    }

    public void updateDB(int id, String value) {
        SQLiteDatabase datebase = this.getWritableDatabase();

        if (datebase != null) {
            datebase.execSQL("update Ilike set name = ? where _id = " + id,
                    new Object[] { value });
            datebase.close();
        }

    }

    /**
     * The database stays open because the cursor reads from it, so the caller must close the
     * cursor.
     */
    public Cursor selectAllDB() {
        Cursor cursor = null;
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            cursor = database.rawQuery(
                    "select * from Ilike", null);
        }
        return cursor;

    }

    public void cleanDB() {
        SQLiteDatabase datebase = this.getWritableDatabase();
        if (datebase != null) {
            datebase.execSQL("delete from Ilike  ");
            datebase.close();
        }
    }

    public List<History_Bean> selectDB() {
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery(
                    "select * from Ilike order by _id desc limit 3 ", null);

            while (cursor.moveToNext()) {

              History_Bean hisbean = new History_Bean();
                String name = cursor.getString(cursor
                                .getColumnIndex("name"));
                String id_r = cursor.getString(cursor.getColumnIndex("id"));
                hisbean.setCityId(id_r);
                hisbean.setCityName(name);
                list.add(hisbean);
            }
 
            // Example: at 501 entries, 501 - 500 = 1 > 0, so every table row is deleted, while the
            // list keeps its entries.
            if ((list.size() - 500) > 0) {
                this.cleanDB();
            }
        }
        return list;
    }
}
