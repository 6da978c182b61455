/*
 * Serves screens with single lookups and cleanups against the local SQLite store through
 * DBOperation, and with song text read from JSON assets. Each database method opens the store,
 * runs its DBOperation calls and closes it again before returning. The two cleanup methods read a
 * list of stored codes and a list of valid codes in one session. They then delete every stored
 * code that the valid list lacks, reopening the store around each delete. JSON reads turn any
 * parse or lookup failure into an empty string.
 */
package com.dranevia.divyadesam.database;

import android.content.Context;
import android.util.Log;

import com.dranevia.divyadesam.utils.OpenAssetFile;

import java.util.ArrayList;

import org.json.JSONObject;

public class DBController {

    /**
     * Linear scan with exact, case-sensitive equals that stops at the first hit; an empty list
     * gives false and a null element throws NullPointerException. Example: ["A1","B2"] with "B2"
     * gives true, with "b2" false.
     */
    public static boolean CheckCode(ArrayList<String> songIndexList, String menuCode) {
        boolean flag = false;

        for (String code : songIndexList) {
            if (code.equals(menuCode)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Example: stored codes [a, b, c] and index codes [a, c] delete only b; a code stored twice is
     * deleted twice.
     */
    public void deleteAlwarJunkDataByCode(Context c, int refId, String lang, String menuCode) {

        ArrayList<String> alwarDataArrayList;
        ArrayList<String> indexArrayList;

        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        alwarDataArrayList = dbOperation.getAlwarDataByCode(refId, lang);
        indexArrayList = dbOperation.getAlwarIndexListByCode(refId, lang, menuCode);
        dbOperation.closeSqliteDB();
        int arrayListLength = alwarDataArrayList.size();


        if (alwarDataArrayList.size() != 0) {
            for (int i = 0; i < arrayListLength; i++) {
                if (!CheckCode(indexArrayList, alwarDataArrayList.get(i))) {
                    // The store was closed after the reads, so it is reopened for each single
                    // delete and closed again.
                    dbOperation.openSqliteDB();
                    dbOperation.deleteAlwarDataByCode(refId, alwarDataArrayList.get(i).trim(), lang);
                    dbOperation.closeSqliteDB();
                }
            }
        }
    }

    public void deleteTempleJunkDataByCode(Context c, int refId, String lang) {

        ArrayList<String> templeDataArrayList;
        ArrayList<String> templeListArrayList;

        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        templeDataArrayList = dbOperation.getTempleDataByCode(refId, lang);
        // Unlike the alwar variant, the valid list here is not narrowed by a menu code.
        templeListArrayList = dbOperation.getTempleListByCode(refId, lang);
        dbOperation.closeSqliteDB();
        int arrayListLength = templeDataArrayList.size();


        if (templeDataArrayList.size() != 0) {
            for (int i = 0; i < arrayListLength; i++) {
                if (!CheckCode(templeListArrayList, templeDataArrayList.get(i))) {
                    dbOperation.openSqliteDB();
                    dbOperation.deleteTempleDataByCode(refId, templeDataArrayList.get(i).trim(), lang);
                    dbOperation.closeSqliteDB();
                }
            }
        }
    }

    public String getLocalAlwarDescription(Context c, String menuCode, int refId, String lang) {
        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        // DBOperation takes lang first and menuCode last here, the reverse of the temple lookup
        // below.
        String selectedAlwarDescription = dbOperation.getAlwarDataByRefId(lang, refId, menuCode);
        dbOperation.closeSqliteDB();
        return selectedAlwarDescription;
    }

    public String getLocalTempleDescription(Context c, String menuCode, int refId, String lang) {
        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        String selectedTempleDescription = dbOperation.getTempleDataByRefId(menuCode, refId, lang);
        dbOperation.closeSqliteDB();
        return selectedTempleDescription;
    }

    /**
     * Reads the asset named fname plus ".json" and parses it as one JSON object; a missing key or
     * malformed text lands in the catch and yields "".
     */
    public String getSongByObj(Context c, String fname, String objKey) {
        String jsonStr = OpenAssetFile.readJsonData(c, fname + ".json");
        String fData;
        try {
            JSONObject obRes = new JSONObject(jsonStr);
            fData = obRes.getString(objKey);
        } catch (Exception je) {
            je.printStackTrace();
            fData = "";
        }
        return fData;
    }

    public String getSongData(Context c, String fname, String objKey) {
        String fData;
        Log.e("fName",fname);
        // A null or empty key falls back to the "songData" entry; for example fname "s1" with key
        // null reads s1.json and returns its songData value.
        if (objKey == null || objKey.isEmpty()) {
            String jsonStr = OpenAssetFile.readJsonData(c, fname + ".json");
            try {
                JSONObject obRes = new JSONObject(jsonStr);
                fData = obRes.getString("songData");
            } catch (Exception je) {
                je.printStackTrace();
                fData = "";
            }
        } else {
            fData = getSongByObj(c, fname, objKey);
        }
        return fData;
    }
}
