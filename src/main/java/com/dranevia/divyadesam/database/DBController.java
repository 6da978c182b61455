package com.dranevia.divyadesam.database;

import android.content.Context;
import android.util.Log;

import com.dranevia.divyadesam.utils.OpenAssetFile;

import java.util.ArrayList;

import org.json.JSONObject;

public class DBController {

    public static boolean CheckCode(ArrayList<String> songIndexList, String menuCode) {
        boolean flag = false;

        for (String aSongIndexList : songIndexList) {
            if (aSongIndexList.equals(menuCode)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void deleteAlwarJunkDataByCode(Context c, int langId, String refId, String keyId) {

        ArrayList<String> alwarDataArrayList;
        ArrayList<String> indexArrayList;

        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        alwarDataArrayList = dbOperation.getAlwarDataByCode(langId, refId);
        indexArrayList = dbOperation.getAlwarIndexListByCode(langId, refId, keyId);
        dbOperation.closeSqliteDB();
        int arrayListLength = alwarDataArrayList.size();


        if (alwarDataArrayList.size() != 0) {
            for (int i = 0; i < arrayListLength; i++) {
                if (!CheckCode(indexArrayList, alwarDataArrayList.get(i))) {
                    dbOperation.openSqliteDB();
                    dbOperation.deleteAlwarDataByCode(langId, alwarDataArrayList.get(i).trim(), refId);
                    dbOperation.closeSqliteDB();
                }
            }
        }
    }

    public void deleteTempleJunkDataByCode(Context c, int langId, String refId) {

        ArrayList<String> templeDataArrayList;
        ArrayList<String> templeListArrayList;

        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        templeDataArrayList = dbOperation.getTempleDataByCode(langId, refId);
        templeListArrayList = dbOperation.getTempleListByCode(langId, refId);
        dbOperation.closeSqliteDB();
        int arrayListLength = templeDataArrayList.size();


        if (templeDataArrayList.size() != 0) {
            for (int i = 0; i < arrayListLength; i++) {
                if (!CheckCode(templeListArrayList, templeDataArrayList.get(i))) {
                    dbOperation.openSqliteDB();
                    dbOperation.deleteTempleDataByCode(langId, templeDataArrayList.get(i).trim(), refId);
                    dbOperation.closeSqliteDB();
                }
            }
        }
    }

    public String getLocalAlwarDescription(Context c, String refId, int langId, String keyId) {
        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        String selectedAlwarDescription = dbOperation.getAlwarDataByRefId(keyId, langId, refId);
        dbOperation.closeSqliteDB();
        return selectedAlwarDescription;
    }

    public String getLocalTempleDescription(Context c, String refId, int langId, String keyId) {
        DBOperation dbOperation = new DBOperation(c);
        dbOperation.openSqliteDB();
        String selectedTempleDescription = dbOperation.getTempleDataByRefId(refId, langId, keyId);
        dbOperation.closeSqliteDB();
        return selectedTempleDescription;
    }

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
