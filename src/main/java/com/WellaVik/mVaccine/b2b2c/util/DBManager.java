/*
 * Stores malware scan results in MVC_VLIST and scanned-app records in MVC_APPLIST, all in one
 * local SQLite database reached through a single shared helper instance. onCreate builds MVC_VLIST
 * and onUpgrade rebuilds it, but MVC_APPLIST exists only after createAppListTable has run, so that
 * call must come before any app-list method. Each method obtains the writable handle from
 * openDatabase. Read methods copy rows into maps by column position and return them as lists. The
 * two renewal methods check each stored package name against PackageManager and delete the rows
 * for packages that are no longer installed. Of the methods that work on a table, only execSQL
 * closes the handle when it is done.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBManager extends SQLiteOpenHelper {
    private SQLiteDatabase mDatabase = null;

    /**
     * Shared by every caller; once it is set, the arguments of later getInstance calls have no
     * effect.
     */
    private static DBManager sInstance = null;
    private static String LOG_TAG = "DBManager";

    /**
     * The first call fixes the database name, factory and version; a later call with a different
     * name still returns the first database.
     */
    public synchronized static DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int ver) {
        if (sInstance == null)
            sInstance = new DBManager(context, name, factory, ver);

        return sInstance;
    }

    private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int ver) {
        super(context, name, factory, ver);
    }

    /**
     * getWritableDatabase hands back the already open handle until it is closed, and its first
     * open runs onCreate or onUpgrade; the handle is kept so closeDatabase can close it.
     */
    private synchronized SQLiteDatabase openDatabase() {
        mDatabase = getWritableDatabase();
        return mDatabase;
    }

    /**
     * All methods share the one handle, so closing it here closes it for every caller until the
     * next openDatabase call reopens it.
     */
    public synchronized void closeDatabase() {
        if (mDatabase != null)
            mDatabase.close();
    }

    public void onCreate(SQLiteDatabase db) {
        // Columns are read by position: 0 _id, 1 SCANTYPE, 2 PKGNAME, 3 MALNAME, 4 VCHECK, 5
        // MALWARE_TYPE; insertVList supplies values in this same order.
        db.execSQL("CREATE TABLE MVC_VLIST( _id INTEGER PRIMARY KEY AUTOINCREMENT, SCANTYPE TEXT, PKGNAME TEXT, MALNAME TEXT, VCHECK TEXT, MALWARE_TYPE INTEGER);");
    }

    /**
     * Any version change discards all stored scan results; MVC_APPLIST is not dropped here and
     * keeps its rows.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS MVC_VLIST");
        onCreate(db);
    }

    /**
     * Runs one statement and then closes the shared handle, unlike the other methods, which leave
     * it open.
     */
    public void execSQL(String query) {
        SQLiteDatabase db = openDatabase();
        db.execSQL(query);
        closeDatabase();
    }

    //검사한 앱이 있는지 체크
    public boolean checkVList(String pkg) {
        // Walks every row in order and stops at the first one whose package column, index 2,
        // equals pkg; with an empty table the result stays false.
        SQLiteDatabase db;
        Cursor cursor;
        db = openDatabase();
        boolean result = false;
        cursor = db.rawQuery("SELECT * FROM MVC_VLIST;", null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (pkg.equals(cursor.getString(2)) || cursor.getString(2).equals(pkg)) {
                        result = true;
                        break;
                    } else
                        cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        cursor.close();

        return result;
    }

    //하나의 악성 코드 지울때
    public void deleteVList(String id) {
        // The id is bound as a parameter; an id that matches no row deletes nothing.
        SQLiteDatabase db;
        db = openDatabase();
        db.execSQL("delete from MVC_VLIST where _id=?;", new Object[] { id });
    }

    //악성 코드 모두 지울 때
    public void deleteVList() {
        SQLiteDatabase db;
        db = openDatabase();
        db.execSQL("delete from MVC_VLIST;");
    }

    /**
     * Each row becomes a map with six string values, including malware_type as text such as "0";
     * the list is raw and holds Map<String, String> entries.
     */
    public ArrayList getVList() {
        VLog.d(LOG_TAG, "getVList");

        ArrayList listDB = new ArrayList();
        SQLiteDatabase db;
        Cursor cursor;
        db = openDatabase();

        cursor = db.rawQuery("SELECT * FROM MVC_VLIST;", null);
        try{
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map<String, String> listMap = new HashMap<String, String>();
                    listMap.put("_id", cursor.getString(0));
                    listMap.put("scanType", cursor.getString(1));
                    listMap.put("packageName", cursor.getString(2));
                    listMap.put("virusName", cursor.getString(3));
                    listMap.put("check", cursor.getString(4));
                    listMap.put("malware_type", cursor.getString(5));
                    VLog.d(LOG_TAG, "getVList packageName = " + cursor.getString(2) + ", virusName = " + cursor.getString(3));
                    listDB.add(listMap);
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        VLog.d(LOG_TAG, "getVList listDB size = " + listDB.size());
        return listDB;
    }

    /**
     * Returns the first limit rows in table order; in SQLite a negative LIMIT means no bound.
     * Unlike getVList, these maps carry no malware_type key.
     */
    public ArrayList getVListWithLimit(int limit) {
        VLog.d(LOG_TAG, "getVList");

        ArrayList listDB = new ArrayList();
        SQLiteDatabase db;
        Cursor cursor;
        db = openDatabase();

        cursor = db.rawQuery("SELECT * FROM MVC_VLIST LIMIT " + limit + ";", null);

        try{
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map<String, String> listMap = new HashMap<String, String>();
                    listMap.put("_id", cursor.getString(0));
                    listMap.put("scanType", cursor.getString(1));
                    listMap.put("packageName", cursor.getString(2));
                    listMap.put("virusName", cursor.getString(3));
                    listMap.put("check", cursor.getString(4));
                    VLog.d(LOG_TAG, "getVList packageName = " + cursor.getString(2) + ", virusName = " + cursor.getString(3));
                    listDB.add(listMap);
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        VLog.d(LOG_TAG, "getVList listDB size = " + listDB.size());
        return listDB;
    }

    // 악성 앱 리스트 세팅
    public ArrayList getMalwareList() {
        VLog.d(LOG_TAG, "getVList");

        ArrayList listDB = new ArrayList();
        SQLiteDatabase db;
        Cursor cursor;
        db = openDatabase();

        // Keeps only type 0 rows, which are those whose name contained neither "VoicePhishing" nor
        // "avd:" when inserted.
        cursor = db.rawQuery("SELECT * FROM MVC_VLIST WHERE malware_type=0;", null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map<String, String> listMap = new HashMap<String, String>();
                    listMap.put("_id", cursor.getString(0));
                    listMap.put("scanType", cursor.getString(1));
                    listMap.put("packageName", cursor.getString(2));
                    listMap.put("virusName", cursor.getString(3));
                    listMap.put("check", cursor.getString(4));
                    listMap.put("malware_type", cursor.getString(5));
                    VLog.d(LOG_TAG, "getVList packageName = " + cursor.getString(2) + ", virusName = " + cursor.getString(3));
                    listDB.add(listMap);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        VLog.d(LOG_TAG, "getVList listDB size = " + listDB.size());
        return listDB;
    }

    public ArrayList getMalwareListWithLimit(int limit) {
        VLog.d(LOG_TAG, "getVList");

        ArrayList listDB = new ArrayList();
        SQLiteDatabase db;
        Cursor cursor;
        db = openDatabase();

        // Same type 0 filter with a row cap; as in getVListWithLimit, the maps have no
        // malware_type key.
        cursor = db.rawQuery("SELECT * FROM MVC_VLIST WHERE malware_type=0 LIMIT " + limit + ";", null);

        try{
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map<String, String> listMap = new HashMap<String, String>();
                    listMap.put("_id", cursor.getString(0));
                    listMap.put("scanType", cursor.getString(1));
                    listMap.put("packageName", cursor.getString(2));
                    listMap.put("virusName", cursor.getString(3));
                    listMap.put("check", cursor.getString(4));
                    VLog.d(LOG_TAG, "getVList packageName = " + cursor.getString(2) + ", virusName = " + cursor.getString(3));
                    listDB.add(listMap);
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        VLog.d(LOG_TAG, "getVList listDB size = " + listDB.size());
        return listDB;
    }

    public void insertVList(String scanType, String pkg, String virName, String vCheck) {
        SQLiteDatabase db;
        db = openDatabase();
        // "VoicePhishing" is tested first, so a name containing both markers becomes type 1 and
        // keeps its "avd:" text; "avd:Trojan.X" becomes type 2 and is stored as "Trojan.X".
        int malwareType = 0; //0:맬웨어, 1:보이스피싱, 2:"avd:" 접두어가 붙은 탐지명

        if(virName.contains("VoicePhishing")) {
            malwareType = 1;
        } else if(virName.contains("avd:")) {
            malwareType = 2;
            virName = virName.replace("avd:", "");
        }

        // Every single quote is removed from the stored name, so "Bad'App" is stored as "BadApp".
        if(virName.contains("'")) {
            virName = virName.replace("'", "");
        }

        // Passing null for _id lets AUTOINCREMENT assign it; the five bound values must follow the
        // column order from onCreate.
        db.execSQL("insert into MVC_VLIST " + "VALUES(null, ?, ?, ?, ?, ?);", new Object[] { scanType, pkg, virName, vCheck, malwareType });
    }

    // 설치된 앱과 검출된 앱 동기화
    public ArrayList renewalVList(PackageManager pm, ArrayList<Map> infos) {
        // Expects the maps produced by getVList. getPackageInfo throws when a package is not
        // installed, and the catch then deletes that row and also removes its map from the list.
        // The same list object is returned after this change.
        VLog.d(LOG_TAG, "renewalVList");

        Map<String, String> temp = new HashMap<String, String>();
        for(int i=0; i < infos.size(); i++) {
            temp = (Map<String, String>)infos.get(i);
            String pkgName = (String)temp.get("packageName");
            VLog.d(LOG_TAG, "renewalVList pkgName = " + pkgName);
            try {
                PackageInfo pi = pm.getPackageInfo(pkgName, 0);

                if(pi == null) {
                    throw new Exception();
                }
            } catch(Exception e) {
                deleteVList(temp.get("_id"));
                // With [A, B, C] and B uninstalled, B is removed at i = 1, i steps back to 0, and
                // the loop's increment brings it back to 1, where C is now checked.
                infos.remove(infos.get(i));
                // 삭제된 항목 다음 요소를 건너뛰지 않도록 인덱스 보정
                i--;
            }
        }
        return infos;
    }

    // 검사한 앱이 있는지 체크
    public boolean checkAppList(final String pkg) {
        SQLiteDatabase db;
        Cursor cursor;
        db = openDatabase();
        boolean result = false;
        // rawQuery runs outside the try, so if MVC_APPLIST has not been created the exception
        // reaches the caller; otherwise the lookup works like checkVList.
        cursor = db.rawQuery("SELECT * FROM MVC_APPLIST;", null);
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    if (pkg.equals(cursor.getString(2)) || cursor.getString(2).equals(pkg)) {
                        result = true;
                        break;
                    } else
                        cursor.moveToNext();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();

        return result;
    }

    public void deleteAppList(final String id) {
        SQLiteDatabase db;
        db = openDatabase();
        db.execSQL("delete from MVC_APPLIST where _id=?;", new Object[] { id });
    }

    public void deleteAppList() {
        SQLiteDatabase db;
        db = openDatabase();
        db.execSQL("delete from MVC_APPLIST;");
    }

    /**
     * Maps use the keys _id, apkPath, packageName, md5Hash and Sha256Hash, taken from column
     * positions 0 to 4.
     */
    public ArrayList getAppList() {
        VLog.d(LOG_TAG, "getAppList");

        ArrayList listDB = new ArrayList();
        SQLiteDatabase db;
        Cursor cursor;
        db = openDatabase();

        cursor = db.rawQuery("SELECT * FROM MVC_APPLIST;", null);
        try{
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Map<String, String> listMap = new HashMap<String, String>();
                    listMap.put("_id", cursor.getString(0));
                    listMap.put("apkPath", cursor.getString(1));
                    listMap.put("packageName", cursor.getString(2));
                    listMap.put("md5Hash", cursor.getString(3));
                    listMap.put("Sha256Hash", cursor.getString(4));
                    VLog.d(LOG_TAG, "getAppList apkPath = " + cursor.getString(1) + ", packageName = " + cursor.getString(2) + ", md5Hash = " + cursor.getString(3) + ", sha256Hash = " + cursor.getString(4));
                    listDB.add(listMap);
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        VLog.d(LOG_TAG, "getAppList listDB size = " + listDB.size());
        return listDB;
    }

    // _id로 앱 정보 조회
    public Map<String, String> getAppList(final String flag) {
        // The flag is matched against _id, so at most one row is read; when nothing matches, an
        // empty map is returned, and the finally block closes the cursor in either case.
        VLog.d(LOG_TAG, "getAppList");

        Map<String, String> listMap = new HashMap<String, String>();
        SQLiteDatabase db;
        Cursor cursor = null;
        db = openDatabase();

        cursor = db.rawQuery("SELECT * FROM MVC_APPLIST WHERE _id=?;", new String[] { flag });

        try{
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                listMap.put("_id", cursor.getString(0));
                listMap.put("apkPath", cursor.getString(1));
                listMap.put("packageName", cursor.getString(2));
                listMap.put("md5Hash", cursor.getString(3));
                listMap.put("Sha256Hash", cursor.getString(4));
                VLog.d(LOG_TAG, "getAppList apkPath = " + cursor.getString(1) + ", packageName = " + cursor.getString(2) + ", md5Hash = " + cursor.getString(3) + ", sha256Hash = " + cursor.getString(4));
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        VLog.d(LOG_TAG, "getAppList listDB size = " + listMap.size());
        return listMap;
    }

    public void insertAppList(String apkPath, String pkg, String md5Hash, String sha256Hash) {
        SQLiteDatabase db;
        db = openDatabase();
        VLog.d(LOG_TAG, "insert AppList apkPath: " + apkPath + ", packageName: " + pkg + ", md5Hash: " + md5Hash + ", Sha256Hash: " + sha256Hash);
        // Values are bound in column order, and null for _id lets AUTOINCREMENT number the row.
        db.execSQL("insert into MVC_APPLIST " + "VALUES(null, ?, ?, ?, ?);", new Object[] { apkPath, pkg, md5Hash, sha256Hash });
    }

    // 설치된 앱과 검출된 앱 동기화
    public ArrayList renewalAppList(PackageManager pm, ArrayList<Map> infos) {
        // Unlike renewalVList, this deletes the database rows for uninstalled packages but leaves
        // their maps in the list, so the returned list still includes them; because nothing is
        // removed, the index needs no correction.
        VLog.d(LOG_TAG, "renewalAppList");

        Map<String, String> temp = new HashMap<String, String>();
        for(int i=0; i < infos.size(); i++) {
            temp = (Map<String, String>)infos.get(i);
            String pkgName = (String)temp.get("packageName");
            VLog.d(LOG_TAG, "renewalAppList pkgName = " + pkgName);
            try {
                PackageInfo pi = pm.getPackageInfo(pkgName, 0);

                if(pi == null) {
                    throw new Exception();
                }
            } catch(Exception e) {
                deleteAppList(temp.get("_id"));
            }
        }
        return infos;
    }

    public void createAppListTable() {
        SQLiteDatabase db;
        db = openDatabase();
        VLog.d(LOG_TAG, "create AppList table");
        // IF NOT EXISTS means repeated calls leave an existing table and its rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS MVC_APPLIST( _id INTEGER PRIMARY KEY AUTOINCREMENT, APKPATH TEXT, PKGNAME TEXT, MD5 TEXT, SHA256 TEXT);");
    }
}
