/*
 * Wraps one SQLite handle for the app's local tables: temple list entries (tlist), visit marks
 * (tvisits), temple and alwar description caches (templedesc, alwardesc), alwar-to-temple links
 * (alwartemples), song index rows, daily notifications and a notification archive. A caller must
 * run openSqliteDB before any other method, because each one reads or writes the shared database
 * field, and run closeSqliteDB when finished. Most methods follow one pattern: build a query with
 * numeric ids concatenated into the text and string values bound as ? arguments, walk the cursor,
 * turn stored JSON text into model objects, and close the cursor before returning. Most writers
 * first count matching rows and then choose between update, insert or delete from that count.
 */
package com.dranevia.divyadesam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranevia.divyadesam.model.ArticleDescription;
import com.dranevia.divyadesam.model.ArticleItem;
import com.dranevia.divyadesam.model.DashboardItem;
import com.dranevia.divyadesam.model.NotificationItem;
import com.dranevia.divyadesam.model.NotificationListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBOperation {

	// Declare Objects
	private DatabaseHandler dbHelper;
	/**
	 * Null until openSqliteDB runs. Every query and write in this class goes through this field,
	 * so calling any of them before opening throws NullPointerException.
	 */
	public SQLiteDatabase database;
	Context context;

	// Constructor
	public DBOperation(Context ct) {
		context = ct;
		// Only the helper is built here. The database field stays null until openSqliteDB assigns
		// it.
		dbHelper = new DatabaseHandler(ct);
	}

	// Open the SQLDB
	public void openSqliteDB() {
		// The insert, update and delete methods below also write through this same handle, so one
		// field serves as both the read and the write connection. Each call replaces the field
		// with the helper's current handle.
		database = dbHelper.getReadableDatabase();
	}

	// Close the SQLDB
	public void closeSqliteDB() {
		// The field keeps pointing at the closed handle afterwards, so openSqliteDB must run again
		// before any further call.
		database.close();
	}

	// Update the Article List Item if it exists
	public void InsertArticleListItem(ArticleItem articleItem) {

		// Check for existing entry
		String query = "SELECT * FROM tlist WHERE refId = " + articleItem.getArticleItemRefId()
				+ " AND lang = ?";

		// refId is concatenated into the SQL while lang is bound as an argument, and the update's
		// where clause repeats the same split so both target the same row. Only a count of exactly
		// one leads to an update. With zero matches nothing is inserted, and with two or more
		// matches nothing changes, so this method never adds rows.
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(articleItem.getArticleItemlang()) });

		// Check the count
		if (cursor.getCount() == 1) {

			// Values to be updated
			ContentValues cv = new ContentValues();
			cv.put("listData",
					articleItem.getArticleItemListData());
			cv.put("tData",
					articleItem.getArticleItemIndexData());
			cv.put("lati",
					articleItem.getArticleItemLati());
			cv.put("longi",
					articleItem.getArticleItemLongi());
			cv.put("lId",
					articleItem.getArticleItemlocationId());
			cv.put("sId",
					articleItem.getArticleItemSectionId());
			cv.put("weight",
					articleItem.getArticleItemWeight());
			// lang is also one of the match keys, so rewriting it stores the same value again.
			cv.put("lang",
					articleItem.getArticleItemlang());

			// Update the Dat
			database.update(
					"tlist",
					cv,
					"refId = "
							+ articleItem.getArticleItemRefId() + " AND lang = ?",
					new String[] { String.valueOf(articleItem.getArticleItemlang()) });
		}
		cursor.close();
	}

	// Get Location Visited Counting
	public HashMap<Integer, Integer> getCityVisitedListCount(String lang) {

		HashMap<Integer, Integer> mapData = new HashMap<Integer, Integer>();

		// The WHERE test on tvisits.vtype removes tlist rows that have no joined visit, so this
		// LEFT JOIN behaves as an inner join and only locations with at least one 'V' visit
		// appear. COUNT(*) counts the joined rows in each lId group. For example, if location 4
		// has temples 10 and 11 both marked visited, the map gets 4 -> 2. tvisits has no language
		// column, so only the tlist side is filtered by lang.
		String query = "SELECT tlist.lId, COUNT(*) as vCount FROM tlist LEFT JOIN tvisits"
				+ " ON tvisits.refid=tlist.refId WHERE tvisits.vtype='V' AND tlist.lang=? GROUP BY tlist.lId";

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });
		int visitedCount = 0;
		int locationId = 0;
		// An empty map means no temple in this language is visited. Locations without visits are
		// absent from the map rather than mapped to zero, so callers must treat a missing key as
		// zero.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					visitedCount = cursor
                            .getInt(cursor
                                    .getColumnIndex("vCount"));
					locationId = cursor
							.getInt(cursor
									.getColumnIndex("lId"));
					// GROUP BY makes each lId appear once, so each put adds a new key and never
					// overwrites an earlier one.
					mapData.put(locationId, visitedCount);

				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		return mapData;
	}

	// #######################################################################
	// VISITED TEMPLE SETTER
	public void setVisitedTemple(int refId, String visitType) {
		// Query
		String query = "SELECT * FROM tvisits WHERE refid = " + refId + " AND vtype = ?";
		// Fire the query
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(visitType) });
		// Values to be inserted
		ContentValues cv = new ContentValues();
		cv.put("refid", refId);
		cv.put("vtype", visitType);
		// getVisitedTempleCount sums this column, so each row written here adds exactly one to
		// that total.
		cv.put("score", 1);

		// This keeps one row per refid and vtype. The first call inserts the row, and later calls
		// rewrite the same row with score 1 again, so marking a temple twice never raises the
		// count. The vtype values read elsewhere in this class are 'V' and 'R'.
		if (cursor.getCount() == 0) {
			database.insert("tvisits", null, cv);
		} else {
			// Exists Already update the Datas
			database.update("tvisits", cv,
					"refid = " + refId + " AND vtype = ?",
					new String[] { String.valueOf(visitType) });
		}

		cursor.close();
	}

	// Get the Visited Temple Details
	public boolean getVisitedTemple(int refId, String visitType) {
		boolean isVisited = false;
		// Query
		String query = "SELECT * FROM tvisits WHERE refid = " + refId + " AND vtype = ?";
		// Fire the query
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(visitType) });

		// Any matching row counts as visited, whatever its score.
		if (cursor.getCount() > 0) {
			isVisited = true;
		}
		cursor.close();

		return isVisited;
	}

	// Delete Visited Temple
	public void deleteVisitedTemple(int refId, String visitType) {
		// Delete The Visit
		database.delete("tvisits", "refid = " + refId + " AND vtype = ?",
				new String[] { String.valueOf(visitType) });
	}

	// Get Visited Count
	public int getVisitedTempleCount() {

		int score = 0;

		// Query
		String query = "SELECT sum(score)as TOTAL FROM tvisits WHERE vtype = 'V'";

		// Fire the query
		Cursor cursor = database.rawQuery(query, null);

		// SUM is an aggregate, so the query returns exactly one row and the loop runs once.
		// Because setVisitedTemple always stores score 1, the total equals the number of 'V' rows
		// written by it; for example, three visited temples give 3.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {

					score = Math.round( cursor.getInt(cursor.getColumnIndex("TOTAL")));

				} while (cursor.moveToNext());
			}
		}

		cursor.close();

		return score;
	}

	// Get Last 3 Visited Record
	public JSONObject getLastTempleVisitedRecords() {

		// Result keys by recency: index 0 is the newest record, 1 the next and 2 the third. Both
		// queries use LIMIT 3, which keeps strCounter inside these three slots.
		String _ShowArray[] = new String[] { "FV", "SV", "TV" };
		String _ReviveArray[] = new String[] { "FR", "SR", "TR" };

		JSONObject returnData = new JSONObject();
		// Each cursor row first becomes its own one-key object here. The loop at the end merges
		// these objects into a single object.
		JSONArray arrayObj = new JSONArray();

		// # Get Visited Places
		// Query
		String query = "SELECT * FROM tvisits WHERE vtype = 'V' ORDER BY vtime DESC LIMIT 3";
		// Fire the query
		Cursor cursor = database.rawQuery(query, null);
		int strCounter = 0;
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					String IndexID = "";
					try {
						JSONObject dataList = new JSONObject();
						IndexID = cursor.getString(cursor
								.getColumnIndex("refid"));
						// refid is read with getString, so the values in the returned object are
						// strings, not numbers.
						dataList.put(_ShowArray[strCounter], IndexID);
						arrayObj.put(dataList);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					strCounter++;
				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		// # Get Revived Places
		// Query
		query = "SELECT * FROM tvisits WHERE vtype = 'R' ORDER BY vtime DESC LIMIT 3";
		// Fire the query
		Cursor strSQLRevive = database.rawQuery(query, null);
		// Reset so that the revived places also start from the FR slot instead of continuing the
		// visited count.
		strCounter = 0;
		if (strSQLRevive.getCount() > 0) {
			// Get the list
			if (strSQLRevive.moveToFirst()) {
				do {
					String IndexID = "";
					try {
						JSONObject dataList = new JSONObject();
						IndexID = strSQLRevive.getString(strSQLRevive
								.getColumnIndex("refid"));
						dataList.put(_ReviveArray[strCounter], IndexID);
						arrayObj.put(dataList);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					strCounter++;
				} while (strSQLRevive.moveToNext());
			}
		}
		strSQLRevive.close();

		// Convert Array to JSON Object
		JSONObject obj = new JSONObject();
		// Merge step. With visits 12, 7 and 3 (newest first) and one revival 5, arrayObj holds
		// four single-key objects and obj becomes {FV:"12", SV:"7", TV:"3", FR:"5"}. Empty slots
		// are simply absent from the result.
		int iCount = arrayObj.length();
		for (int i = 0; i < iCount; i++) {
			try {
				JSONObject dataList = arrayObj.getJSONObject(i);
				// Iterate
				Iterator<?> itr = dataList.keys();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					obj.put(key, dataList.get(key));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Return Obj
		returnData = obj;

		// Never null. The result is an empty object when there are no visit or revival rows.
		return returnData;
	}

	// Get Article List
	public ArrayList<ArticleItem> getArticleItemList(String strListType, int sectionId,
			int locationId, String searchKey, String lang, int maxLimit, int startLimit, String hostName) {
		// Initialize
		ArrayList<ArticleItem> mArticleItemArrayList = new ArrayList<ArticleItem>();
		ArticleItem mArticleItem;

		// There are three query shapes. Type NL with searchKey NADU lists the whole section. Type
		// NL with any other key narrows the list to section and location. Any other type lists by
		// locationId alone and ignores sectionId. strListType must be non-null, and searchKey must
		// be non-null when the type is NL, because equalsIgnoreCase is called on them.
		String query = "";

		// Check the list Type
		if (strListType.equalsIgnoreCase("NL")) {

			// List Based On Location
			// Check the Location Search key
			if (searchKey.equalsIgnoreCase("NADU")) {
				// List All Temples in the section in the Query
				query = "SELECT tlist.refId,tlist.listData,tlist.tData, IFNULL(tvisits.vtype,'N')" +
						" as visitType FROM tlist LEFT JOIN tvisits ON tvisits.refid=tlist.refId" +
						" AND tvisits.vtype='V' WHERE tlist.lang=? AND tlist.sId=" +
						sectionId + " ORDER BY weight DESC LIMIT " + startLimit + " , " + maxLimit;
			} else {
				// List All Location Temples in the Section in the Query
				query = "SELECT tlist.refId,tlist.listData,tlist.tData, IFNULL(tvisits.vtype,'N')" +
						" as visitType FROM tlist LEFT JOIN tvisits ON tvisits.refid=tlist.refId" +
						" AND tvisits.vtype='V' WHERE tlist.lang=? AND tlist.sId=" +
						sectionId + " AND tlist.lId = " + locationId +
						" ORDER BY weight DESC LIMIT " + startLimit + " , " + maxLimit;
			}

		} else {
			// List Based on the Location ID
			query = "SELECT tlist.refId,tlist.listData,tlist.tData, IFNULL(tvisits.vtype,'N')" +
					" as visitType FROM tlist LEFT JOIN tvisits ON tvisits.refid=tlist.refId" +
					" AND tvisits.vtype='V' WHERE tlist.lang=? AND tlist.lId=" +
					locationId + " ORDER BY weight DESC LIMIT " + startLimit + " , " + maxLimit;
		}

		// Fire the query
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });

		// LIMIT startLimit , maxLimit means offset first, then count, so startLimit 20 with
		// maxLimit 10 returns the 21st to 30th rows by descending weight. The visit join matches
		// only 'V' rows, and IFNULL turns a missing match into 'N'.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					mArticleItem = new ArticleItem();
					String jsonString = cursor
							.getString(cursor
									.getColumnIndex("listData"));
					String strIsVisited = cursor
							.getString(cursor.getColumnIndex("visitType"));

					try {
						// A row whose listData is not valid JSON, or that lacks name, place or
						// tImg, raises JSONException and is skipped. The returned list can
						// therefore be shorter than maxLimit even when more rows exist.
						JSONObject jsonObj = new JSONObject(jsonString);

						mArticleItem.setArticleItemName(jsonObj.getString("name"));
						mArticleItem.setArticleItemLocation(jsonObj.getString("place"));
						// Replace [IMG_HOSTNAME] in the Thumb Image URL and set to ArticleItem
						mArticleItem.setArticleItemImage(
								jsonObj.getString("tImg").replace("[IMG_HOSTNAME]", hostName).trim());
						mArticleItem.setArticleItemRefId(
								cursor.getInt(cursor
										.getColumnIndex("refId")));

						// visitType is either 'V' or the IFNULL default 'N', which maps to the Y/N
						// flag on the item.
						if (strIsVisited.equalsIgnoreCase("V")) {
							mArticleItem.setIsVisited("Y");
						} else {
							mArticleItem.setIsVisited("N");
						}

						mArticleItem.setArticleItemIndexData(
								cursor.getString(cursor.getColumnIndex("tData")));

						// Add Item to the list
						mArticleItemArrayList.add(mArticleItem);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		return mArticleItemArrayList;
	}

	// Get Visited Temple List
	public ArrayList<ArticleItem> getVisitedItemList(int iListType, String lang,
			int maxLimit, int startLimit, String hostName) {
		// Initialize
		ArrayList<ArticleItem> mArticleItemArrayList = new ArrayList<ArticleItem>();
		ArticleItem mArticleItem;
		// Get the Item Type List
		// iListType
		// 0 Visited List
		// otherwise Not Visited List
		String query = "";

		// Value 0 uses an inner join restricted to 'V' rows and returns only visited temples. Any
		// other value left-joins visits and keeps the rows where no 'V' match exists (refid IS
		// NULL), so it returns only unvisited temples. Both shapes page by offset and count,
		// ordered by weight descending.
		if (iListType == 0) {
			query = "SELECT tlist.refId,tlist.listData,tlist.tData FROM tvisits INNER JOIN tlist" +
					" ON tvisits.refid=tlist.refId AND tlist.lang=? AND tvisits.vtype='V'" +
					" ORDER BY tlist.weight DESC LIMIT " + startLimit + " , " + maxLimit;
		} else {
			query = "SELECT tlist.refId,tlist.listData,tlist.tData, IFNULL(tvisits.vtype,'N')" +
					" as visitType FROM tlist LEFT JOIN tvisits ON tvisits.refid=tlist.refId" +
					" AND tvisits.vtype='V' WHERE tlist.lang=? AND tvisits.refid IS NULL" +
					" ORDER BY tlist.weight DESC LIMIT " + startLimit + " , " + maxLimit;
		}

		// Fire the query
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });

		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					mArticleItem = new ArticleItem();
					String jsonString = cursor
							.getString(cursor
									.getColumnIndex("listData"));
					String strIsVisited = "";

					// Only the second query selects a visitType column. On the first query
					// getColumnIndex would return -1, so the read is skipped there.
					if (iListType != 0) {
						strIsVisited = cursor.getString(cursor
								.getColumnIndex("visitType"));
					}

					// As in getArticleItemList, a row with unparsable listData is skipped, so a
					// page can come back with fewer than maxLimit items.
					try {
						JSONObject jsonObj = new JSONObject(jsonString);

						mArticleItem.setArticleItemName(jsonObj.getString("name"));
						mArticleItem.setArticleItemLocation(jsonObj.getString("place"));
						// Replace [IMG_HOSTNAME] in the Thumb Image URL and set to ArticleItem
						mArticleItem.setArticleItemImage(
								jsonObj.getString("tImg").replace("[IMG_HOSTNAME]", hostName).trim());
						if (strIsVisited.equalsIgnoreCase("V")) {
							mArticleItem.setIsVisited("Y");
						} else {
							mArticleItem.setIsVisited("N");
						}

						mArticleItem.setArticleItemRefId(
								cursor.getInt(cursor
										.getColumnIndex("refId")));
						mArticleItem.setArticleItemIndexData(
								cursor.getString(cursor
										.getColumnIndex("tData")));

						// Add Item to the list
						mArticleItemArrayList.add(mArticleItem);

					} catch (JSONException e) {

						e.printStackTrace();
					}

				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		return mArticleItemArrayList;
	}

	// Get Article Item based on Article ID
	public ArticleItem getArticleItem(int articleRefId, String lang) {

		// Stays null when no row matches refId and lang. If several rows match, each pass replaces
		// the item, so the last row read wins.
		ArticleItem articleItem = null;

		String query = "SELECT * FROM tlist WHERE refId = " + articleRefId + " AND lang = ?";
		// Fire the query
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });

		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					// The item is created before parsing. A JSON error therefore still returns a
					// non-null item holding only the fields that were set before the failure.
					articleItem = new ArticleItem();
					String jsonString = cursor
							.getString(cursor
									.getColumnIndex("listData"));

					try {
						JSONObject jsonObj = new JSONObject(jsonString);

						articleItem.setArticleItemName(jsonObj.getString("name"));
						articleItem.setArticleItemLocation(jsonObj.getString("place"));
						// lati and longi come from table columns, not from the listData JSON, so
						// they are set as the stored strings.
						articleItem.setArticleItemLati(
                                cursor.getString(cursor
                                .getColumnIndex("lati")));
						articleItem.setArticleItemLongi(
                                cursor.getString(cursor
                                .getColumnIndex("longi")));

						articleItem.setArticleItemRefId(
								cursor.getInt(cursor
										.getColumnIndex("refId")));

						articleItem.setArticleItemLocationId(
								cursor.getInt(cursor
										.getColumnIndex("lId")));
						articleItem.setArticleItemSectionId(
								cursor.getInt(cursor
										.getColumnIndex("sId")));

						articleItem.setArticleItemIndexData(
								cursor.getString(cursor
										.getColumnIndex("tData")));
						articleItem.setArticleItemlang(
								cursor.getString(cursor
										.getColumnIndex("lang")));


					} catch (JSONException e) {

						e.printStackTrace();
					}

				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		return articleItem;
	}

	// ### ARTICLES DETAILS #####
	// Get Article Details Saved Descriptions Data
	public String getTempleDataByRefId(String strMenuCode, int iRefId, String lang) {
		// NULL if not found
		String strData = null;
		
		// Fire the SQL Query
		String query = "SELECT * FROM templedesc WHERE refid = " + iRefId
				+ " AND menuCode = ? AND lang = ?";

		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(strMenuCode), String.valueOf(lang) });
		
		// Returns null when no description is saved for this menu code. With duplicate rows, the
		// tData of the last row read is returned.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					// Get the data
					strData = cursor
							.getString(cursor
									.getColumnIndex("tData"));
				} while (cursor.moveToNext());
			}
		}
		// Close Cursor
		cursor.close();
		// Return value
		return strData;
	}
	
	// Delete Temple Data
	public void deleteTempleDataByCode(int iRefId, String strMenuCode, String lang) {
		
		// Fire the SQL Query
		String query = "SELECT * FROM templedesc WHERE refid = " + iRefId
				+ " AND menuCode = ? AND lang = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(strMenuCode), String.valueOf(lang) });
		
		// The delete runs only when exactly one row matches. Zero matches or duplicate rows leave
		// the table unchanged.
		if (cursor.getCount() == 1) {
			// Delete
			database.delete(
					"templedesc",
					"menuCode=? AND refid=" + iRefId + " AND lang=? ",
					new String[] { String.valueOf(strMenuCode), String.valueOf(lang) });
		}
		// Close Cursor
		cursor.close();
	}
	
	// Insert Article Description Data
	public void InsertArticleDescriptionData(ArticleDescription objArticleDesc) {
		// Fire the SQL Query
		String query = "SELECT * FROM templedesc WHERE refid = " + objArticleDesc.getArticleDescRefId()
				+ " AND menuCode = ? AND lang = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
						String.valueOf(objArticleDesc.getArticleDescLang()) });
		
		// Exactly one match updates that row in place. Any other count, including zero, falls
		// through to the else branch and inserts a fresh row.
		if (cursor.getCount() == 1) {
			
			// Only one row exists on this path, so the loop body runs once.
			if (cursor.moveToFirst()) {
				do {
					
					// Values to be inserted
					ContentValues cv = new ContentValues();
					// refid and menuCode are the lookup keys and are left out of the update
					// values, so they keep their stored values.
					cv.put("tData",
							objArticleDesc.getArticleDescData());
					cv.put("dtime",
							objArticleDesc.getArticleDescTime());
					cv.put("vCode",
							objArticleDesc.getArticleDescVersionCode());
					cv.put("lang",
							objArticleDesc.getArticleDescLang());
					// Update the Dat
					database.update(
							"templedesc",
							cv,
							"refid = " + objArticleDesc.getArticleDescRefId() + " AND menuCode = ? AND lang = ?",
							new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
									String.valueOf(objArticleDesc.getArticleDescLang()) });
				} while (cursor.moveToNext());
			}
		} else {
			// Values to be inserted
			ContentValues cv = new ContentValues();
			// The insert writes all six columns, including the two keys that the update path
			// leaves out.
			cv.put("refid",
					objArticleDesc.getArticleDescRefId());
			cv.put("menuCode",
					objArticleDesc.getArticleDescMenuCode());
			cv.put("tData",
					objArticleDesc.getArticleDescData());
			cv.put("dtime",
					objArticleDesc.getArticleDescTime());
			cv.put("vCode",
					objArticleDesc.getArticleDescVersionCode());
			cv.put("lang",
					objArticleDesc.getArticleDescLang());
			database.insert("templedesc", null, cv);
		}
		// Close Cursor
		cursor.close();
	}
	
	// Insert Article Description DateTime
	public void InsertArticleDescriptionDataTime(ArticleDescription objArticleDesc) {
		
		// Fire the SQL Query
		String query = "SELECT * FROM templedesc WHERE refid = " + objArticleDesc.getArticleDescRefId()
				+ " AND menuCode = ? AND lang = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
						String.valueOf(objArticleDesc.getArticleDescLang()) });
		
		// Same update-or-insert rule as InsertArticleDescriptionData, but only dtime and lang are
		// written. On an existing row the saved tData and vCode therefore keep their values.
		if (cursor.getCount() == 1) {
			
			if (cursor.moveToFirst()) {
				do {
					// Values to be inserted
					ContentValues cv = new ContentValues();
					cv.put("dtime",
							objArticleDesc.getArticleDescTime());

					cv.put("lang",
							objArticleDesc.getArticleDescLang());

					// Update the Dat
					database.update(
							"templedesc",
							cv,
							"refid = " + objArticleDesc.getArticleDescRefId() + " AND menuCode = ? AND lang = ?",
							new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
									String.valueOf(objArticleDesc.getArticleDescLang()) });
				} while (cursor.moveToNext());
			}
		} else {
			// Values to be inserted
			ContentValues cv = new ContentValues();
			// A new row gets only its keys, dtime and lang. tData and vCode are not written here,
			// so they take whatever the table supplies for omitted columns.
			cv.put("refid",
					objArticleDesc.getArticleDescRefId());
			cv.put("menuCode",
					objArticleDesc.getArticleDescMenuCode());
			cv.put("dtime",
					objArticleDesc.getArticleDescTime());
			cv.put("lang",
					objArticleDesc.getArticleDescLang());
			database.insert("templedesc", null, cv);
		}
		// Close Cursor
		cursor.close();
	}
	
	// Get Article Description DateTime and Version
	public HashMap<String, String> ArticleDescDataTimeStamp(String strMenuCode, int iRefId, String lang) {
		
		// Fire the SQL Query
		String query = "SELECT * FROM templedesc WHERE refid = " + iRefId
				+ " AND menuCode = ? AND lang = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(strMenuCode), String.valueOf(lang) });
		// The map always holds exactly two keys, localTimeStamp and version, both stored as
		// decimal strings.
		HashMap<String, String> listMap = new HashMap<String, String>();
		
		// A saved row with dtime 5000 and vCode 4 yields {localTimeStamp="5000", version="4"}. Any
		// count other than one, such as a never-cached refid, yields "0" for both.
		if (cursor.getCount() == 1) {
			
			if (cursor.moveToFirst()) {
				do {
					// Get Time Stamp
					long timeStamp = 0;

					timeStamp = cursor.getLong(cursor
							.getColumnIndex("dtime"));

					int versionCode = 0;
					
					versionCode = cursor.getInt(cursor
							.getColumnIndex("vCode"));
					
					listMap.put("localTimeStamp", String.valueOf(timeStamp));
					listMap.put("version", String.valueOf(versionCode));
				} while (cursor.moveToNext());
			}
		} else {
			listMap.put("localTimeStamp", String.valueOf(0));
			listMap.put("version", String.valueOf(0));
		}
		// Close Cursor
		cursor.close();
		// Return List
		return listMap;
	}

	// ##################################################
	// ### ALWAR DETAILS ###
	
	// Get Alwar Details Saved Descriptions Data
	public String getAlwarDataByRefId(String lang, int iRefId, String strMenuCode){
		// Empty if not found
		String strData = "";
		
		// Fire the SQL Query
		String query = "SELECT * FROM alwardesc WHERE lang = ? AND refId = '" + iRefId + "'"
				+ " AND menuCode = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(lang), String.valueOf(strMenuCode) });
		
		// Unlike getTempleDataByRefId, this returns an empty string rather than null when nothing
		// is saved. With duplicate rows, the last aDesc read wins.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					// Get the data
					strData = cursor
							.getString(cursor
									.getColumnIndex("aDesc"));
				} while (cursor.moveToNext());
			}
		}
		
		// Close Cursor
		cursor.close();
		// Return value
		return strData;
	}
	
	// Delete Alwar Description Data
	public void deleteAlwarDataByCode(int iRefId, String strMenuCode, String lang) {
		
		// Fire the SQL Query
		String query = "SELECT * FROM alwardesc WHERE refId = " + iRefId
				+ " AND menuCode = ? AND lang = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(strMenuCode), String.valueOf(lang) });
		
		// Same exactly-one rule as deleteTempleDataByCode, applied to alwardesc with its refId
		// column.
		if (cursor.getCount() == 1) {
			// Delete
			database.delete(
					"alwardesc",
					"menuCode=? AND refId=" + iRefId + " AND lang=? ",
					new String[] { String.valueOf(strMenuCode), String.valueOf(lang) });
		}
		// Close Cursor
		cursor.close();
	}
	
	// Insert Alwar Description Data
	public void InsertAlwarDescriptionData(ArticleDescription objArticleDesc) {

		// Fire the SQL Query
		String query = "SELECT * FROM alwardesc WHERE refId = " + objArticleDesc.getArticleDescRefId()
				+ " AND menuCode = ? AND lang = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
						String.valueOf(objArticleDesc.getArticleDescLang()) });
		
		// Mirrors InsertArticleDescriptionData on alwardesc, with the text stored in aDesc instead
		// of tData. A count of exactly one updates the row, and any other count inserts a new one.
		if (cursor.getCount() == 1) {
			
			if (cursor.moveToFirst()) {
				do {
					
					ContentValues cv = new ContentValues();
					// refId and menuCode are the lookup keys and are not part of the update
					// values.
					cv.put("aDesc",
							objArticleDesc.getArticleDescData());

					cv.put("dtime",
							objArticleDesc.getArticleDescTime());
					cv.put("vCode",
							objArticleDesc.getArticleDescVersionCode());
					cv.put("lang",
							objArticleDesc.getArticleDescLang());
					
					// Update the Dat
					database.update(
							"alwardesc",
							cv,
							"refId = " + objArticleDesc.getArticleDescRefId() + " AND menuCode = ? AND lang = ?",
							new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
									String.valueOf(objArticleDesc.getArticleDescLang()) });
				} while (cursor.moveToNext());
			}
		} else {
			// Values to be inserted
			ContentValues cv = new ContentValues();
			cv.put("refId",
					objArticleDesc.getArticleDescRefId());
			cv.put("menuCode",
					objArticleDesc.getArticleDescMenuCode());
			cv.put("aDesc",
					objArticleDesc.getArticleDescData());
			cv.put("dtime",
					objArticleDesc.getArticleDescTime());
			cv.put("vCode",
					objArticleDesc.getArticleDescVersionCode());
			cv.put("lang",
					objArticleDesc.getArticleDescLang());
			database.insert("alwardesc", null, cv);
		}
		// Close Cursor
		cursor.close();
	}
	
	// Insert DateTime
	public void InsertAlwarDescriptionDataTime(ArticleDescription objArticleDesc) {
		
		// Fire the SQL Query
		String query = "SELECT * FROM alwardesc WHERE refId = " + objArticleDesc.getArticleDescRefId()
				+ " AND menuCode = ? AND lang = ?";
		
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
						String.valueOf(objArticleDesc.getArticleDescLang()) });
		
		// Only dtime and lang change on an existing row. A new row is created with its keys and
		// dtime, and aDesc and vCode are left unwritten.
		if (cursor.getCount() == 1) {
			
			if (cursor.moveToFirst()) {
				do {
					// Values to be inserted
					ContentValues cv = new ContentValues();
					cv.put("dtime",
							objArticleDesc.getArticleDescTime());

					cv.put("lang",
							objArticleDesc.getArticleDescLang());

					// Update the Dat
					database.update(
							"alwardesc",
							cv,
							"refId = " + objArticleDesc.getArticleDescRefId() + " AND menuCode = ? AND lang = ?",
							new String[] { String.valueOf(objArticleDesc.getArticleDescMenuCode()),
									String.valueOf(objArticleDesc.getArticleDescLang()) });
				} while (cursor.moveToNext());
			}
		} else {
			// Values to be inserted
			ContentValues cv = new ContentValues();
			cv.put("refId",
					objArticleDesc.getArticleDescRefId());
			cv.put("menuCode",
					objArticleDesc.getArticleDescMenuCode());
			cv.put("dtime",
					objArticleDesc.getArticleDescTime());
			cv.put("lang",
					objArticleDesc.getArticleDescLang());
			database.insert("alwardesc", null, cv);
		}
		// Close Cursor
		cursor.close();
	}

	// Get Alwar Description DateTime and Version
	public HashMap<String, String> AlwarDescDataTimeStamp(String strMenuCode, int iRefId, String lang) {

		// Fire the SQL Query
		String query = "SELECT * FROM alwardesc WHERE refId = " + iRefId
				+ " AND menuCode = ? AND lang = ?";

		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(strMenuCode), String.valueOf(lang) });
		HashMap<String, String> listMap = new HashMap<String, String>();

		// Same contract as ArticleDescDataTimeStamp: two string entries, both "0" unless exactly
		// one row matches.
		if (cursor.getCount() == 1) {

			if (cursor.moveToFirst()) {
				do {
					// Get Time Stamp
					long timeStamp = cursor.getLong(cursor
							.getColumnIndex("dtime"));

					int versionCode = cursor.getInt(cursor
							.getColumnIndex("vCode"));

					listMap.put("localTimeStamp", String.valueOf(timeStamp));
					listMap.put("version", String.valueOf(versionCode));
				} while (cursor.moveToNext());
			}
		} else {
			listMap.put("localTimeStamp", String.valueOf(0));
			listMap.put("version", String.valueOf(0));
		}
		// Close Cursor
		cursor.close();
		// Return List
		return listMap;
	}
	
	// Get Alwar Item List
	public ArrayList<ArticleItem> getAlwarItemList(int iAlwarRefId,
			String lang,	int iStartPos, int iLimitSize, String hostname) {
		
		// Initialize
		ArrayList<ArticleItem> mArticleItemArrayList = new ArrayList<ArticleItem>();
		ArticleItem mArticleItem;
		
		// The single bound parameter fills tlist.lang in WHERE, so lang must carry a
		// language code. iAlwarRefId is matched against alwartemples.refId, and the WHERE clause
		// keeps only temples linked to it. Results are ordered by tId ascending, not by weight.
		String query = "";
		
		// List Temples Based on Alwar - From "alwartemples" table
		query = "SELECT tlist.refId,tlist.listData,tlist.tData, IFNULL(tvisits.vtype,'N') as visitType"
				+ " FROM tlist LEFT JOIN tvisits ON tvisits.refid=tlist.refId AND tvisits.vtype='V'"
				+ " LEFT JOIN alwartemples ON alwartemples.refId=" + iAlwarRefId
				+ " WHERE tlist.lang=? AND alwartemples.tId=tlist.refId ORDER BY alwartemples.tId"
				+ " ASC LIMIT " + iStartPos + " , " + iLimitSize;

		// Fire the query
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });
		
		// Because the WHERE clause compares alwartemples.tId with tlist.refId, a temple appears
		// only if it is linked to this alwar. An alwar with no links returns an empty list.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					mArticleItem = new ArticleItem();
					String jsonString = cursor
							.getString(cursor
									.getColumnIndex("listData"));
					String strIsVisited =  cursor
							.getString(cursor.getColumnIndex("visitType"));

					// A row whose listData does not parse or lacks a required key is skipped, so
					// fewer than iLimitSize items can come back.
					try {
						JSONObject jsonObj = new JSONObject(jsonString);
						mArticleItem.setArticleItemName(jsonObj.getString("name"));
						mArticleItem.setArticleItemLocation(jsonObj.getString("place"));
						// Replace [IMG_HOSTNAME] in the Thumb Image URL and set to ArticleItem
						mArticleItem.setArticleItemImage(
								jsonObj.getString("tImg").replace("[IMG_HOSTNAME]", hostname).trim());
						mArticleItem.setArticleItemRefId(cursor
								.getInt(cursor
										.getColumnIndex("refId")));

						// visitType is 'V' when a visit row joined, and the IFNULL default 'N'
						// otherwise.
						if(strIsVisited.equalsIgnoreCase("V")){
							mArticleItem.setIsVisited("Y");	
						} else {
							mArticleItem.setIsVisited("N");	
						}
						mArticleItem.setArticleItemIndexData(cursor.getString(cursor
								.getColumnIndex("tData")));
						
						// Add Item to the list
						mArticleItemArrayList.add(mArticleItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return mArticleItemArrayList;
	}
	
	// Get Alwar Menu List
	public ArrayList<String> getAlwarIndexListByCode(int iRefId, String lang, String strMenuCode) {
		
		// List of menu codes
		ArrayList<String> listFolder = new ArrayList<String>();
		
		// The codes come from the menuList array inside the stored aDesc JSON, not from the
		// menuCode column, and each entry contributes its code string.
		String query = "SELECT * FROM alwardesc WHERE refId = " + iRefId
				+ " AND lang = ? AND menuCode = ?";

		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(lang), String.valueOf(strMenuCode) });
		
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					
					String strJSONString = cursor
							.getString(cursor
									.getColumnIndex("aDesc"));

					// The try surrounds the whole loop. An entry without code stops the loop for
					// that row, but any codes added before it stay in the list.
					try {
						JSONObject jsonObj = new JSONObject(strJSONString);
						JSONArray jsonMenuList = jsonObj.getJSONArray("menuList");
						int iCount = jsonMenuList.length();
						// Loop the array
						for (int i = 0; i < iCount; i++) {
							JSONObject dataObj = jsonMenuList.getJSONObject(i);
							// Add all the code Name to the Array List
							listFolder.add(dataObj.getString("code"));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listFolder;
	}
	
	// Get Alwar Song List Data
	public ArrayList<DashboardItem> getAlwarSongListData(String lang,int iRefId, String strMenuCode) {

		// Fire the SQL Query
		String query = "SELECT * FROM alwardesc WHERE lang = ? AND refId = '" + iRefId + "'"
				+ " AND menuCode = ?";

		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(lang), String.valueOf(strMenuCode) });
		ArrayList<DashboardItem> menuList = new ArrayList<DashboardItem>();
		DashboardItem menuItem;
		
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					
					String strJSONString = cursor
							.getString(cursor
									.getColumnIndex("aDesc"));
					
					try {
						JSONObject jsonObj = new JSONObject(strJSONString);
						// Each element of list holds names per language. With lang "en", the name
						// comes from element.en.name.
						JSONArray jsonMenuList = jsonObj.getJSONArray("list");
						int iCount = jsonMenuList.length();
						
						// Loop the array
						for (int i = 0; i < iCount; i++) {

							JSONObject dataObj = jsonMenuList.getJSONObject(i);
							menuItem = new DashboardItem();

							// Add all the code Name to the Array List
							menuItem.setSongItemName(dataObj.getJSONObject(lang).getString("name"));
							// An element missing its language object or any of code, isList or
							// fName throws JSONException. Because the try is outside the loop,
							// this ends the row's loop, and the items already added are kept.
							menuItem.setSongItemCode(dataObj.getInt("code"));
							menuItem.setLoadList(dataObj.getString("isList"));
							menuItem.setSongFileName(dataObj.getString("fName"));
							menuList.add(menuItem);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} while (cursor.moveToNext());
			}
		}
		
		cursor.close();
		return menuList;
	}
	
	// Get Alwar Song Index Data
	public ArrayList<DashboardItem> getAlwarSongListIndexData(String lang, int iRefId, int iStartPos, int iLimitSize) {
		
		// Fire the SQL Query
		String query = "SELECT * FROM songindex WHERE lang = ? AND refId = '" + iRefId + "'"
				+ " ORDER BY weight LIMIT " + iStartPos + " , " + iLimitSize;

		// The LIMIT takes iStartPos as the offset and iLimitSize as the row count, not as an end
		// position.
		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });
		ArrayList<DashboardItem> menuList = new ArrayList<DashboardItem>();
		DashboardItem menuItem;
		
		// Rows arrive in ascending weight. Each listItem JSON is keyed by language, and only the
		// object for lang is read.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					
					String strJSONString = cursor
							.getString(cursor
									.getColumnIndex("listItem"));
					
					try {
						// A row lacking the lang object or any of title, subTitle, fName or code
						// is skipped. The page can therefore hold fewer than iLimitSize items.
						JSONObject dataObj = new JSONObject(strJSONString).getJSONObject(lang);
						menuItem = new DashboardItem();

						menuItem.setSongItemName(dataObj.getString("title"));
						menuItem.setSongSubItemName(dataObj.getString("subTitle"));
						menuItem.setSongFileName(dataObj.getString("fName"));
						menuItem.setSongItemCode(dataObj.getInt("code"));
						menuList.add(menuItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} while (cursor.moveToNext());
			}
		}
		
		cursor.close();
		return menuList;
	}
	
	// #####################################################################
	// Menu codes for Update Data
	// #####################################################################
	
	// Get the menu codes from the temple index data
	public ArrayList<String> getTempleListByCode(int iRefId, String lang) {
		
		// List of menu codes
		ArrayList<String> listFolder = new ArrayList<String>();
		
		String query = "SELECT * FROM tlist WHERE refId = " + iRefId + " AND lang = ?";

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });
		
		// The codes listed here come from the menuList inside tlist.tData for the temple.
		// getTempleDataByCode instead returns the codes that actually have saved rows in
		// templedesc for the same refid and lang.
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					
					String strJSONString = cursor
							.getString(cursor
									.getColumnIndex("tData"));
					
					// A parse failure on any entry ends the loop for that row, and codes added
					// before the failure are kept.
					try {
						JSONObject jsonObj = new JSONObject(strJSONString);
						JSONArray jsonMenuList = jsonObj.getJSONArray("menuList");
						int iCount = jsonMenuList.length();
						// Loop the array
						for (int i = 0; i < iCount; i++) {
							JSONObject dataObj = jsonMenuList.getJSONObject(i);
							// Add all the code Name to the Array List
							listFolder.add(dataObj.getString("code"));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return listFolder;
	}

	// Get the saved Temple Description menu codes
	public ArrayList<String> getTempleDataByCode(int iRefId, String lang) {

		// List of menu codes
		ArrayList<String> listFolder = new ArrayList<String>();

		String query = "SELECT * FROM templedesc WHERE refid = " + iRefId + " AND lang = ?";

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });

		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					// One code is added per saved description row, so duplicate rows show up as
					// repeated codes.
					listFolder.add(cursor.getString(cursor.getColumnIndex("menuCode")));
				} while (cursor.moveToNext());
			}
		}
		cursor.close();

		return listFolder;
	}
	
	// Get the saved Alwar Description menu codes
	public ArrayList<String> getAlwarDataByCode(int iRefId, String lang) {
		
		// List of menu codes
		ArrayList<String> listFolder = new ArrayList<String>();
		
		String query = "SELECT * FROM alwardesc WHERE refId = " + iRefId + " AND lang = ?";

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });
		
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					
					String menuCode = cursor
							.getString(cursor
									.getColumnIndex("menuCode"));
					
					// As with templedesc, each matching alwardesc row adds its code, so duplicate
					// rows repeat a code.
					listFolder.add(menuCode);
					
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		
		return listFolder;
	}

	// Get Notification Data
	public ArrayList<NotificationItem> getNotificationData(String lang, int amPm, String strddmmyyyy) {

        ArrayList<NotificationItem> notificationList = new ArrayList<>();
		// amPm 0 selects AM rows, and any other value selects PM. strddmmyyyy is bound as an
		// argument, so it must match the stored nDate text exactly.
		String query = "SELECT * FROM notification WHERE lang = ?"
				+ " AND ampm = '" + (amPm == 0 ? "AM" : "PM" ) + "'"
				+ " AND nDate = ?";

		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(lang), String.valueOf(strddmmyyyy) });
		if (cursor.getCount() > 0) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
                    NotificationItem itemData = new NotificationItem();
                    itemData.setNotificationRefId(cursor.getInt(cursor.getColumnIndex("refId")));
                    itemData.setNotificationDate(cursor.getString(cursor.getColumnIndex("nDate")));
                    itemData.setNotificationAmPm(cursor.getString(cursor.getColumnIndex("ampm")));
                    itemData.setNotificationDetails(cursor.getString(cursor.getColumnIndex("nDetails")));
                    itemData.setNotificationLang(cursor.getString(cursor.getColumnIndex("lang")));

                    notificationList.add(itemData);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return notificationList;
	}

	// Insert Notification Data
	public void insertNotificationArchive(NotificationListItem notifyItem, String lang) {

	    // Values to be inserted
		ContentValues cv = new ContentValues();
		// This inserts without checking for an existing row. isNotificationArchived is the method
		// that performs the existence check.
		cv.put("promo_data", notifyItem.getNotificationListContent());
		// The insert time is stored in milliseconds. getNotificationArchive orders by this column,
		// so newer archive entries come first.
		cv.put("timestamp", System.currentTimeMillis());
		cv.put("refid", notifyItem.getRefId());
		cv.put("vcode", notifyItem.getVersionCode());
		cv.put("lang", lang);

		// Insert the Data
		database.insert("notificationarchive", null, cv);

	}

	// Check the archived Notification and update it when the version changed
	public boolean isNotificationArchived(NotificationListItem notifyItem, String lang) {

		// Check for existing entry
		String query = "SELECT * FROM notificationarchive WHERE refid = " + notifyItem.getRefId()
				+ " AND lang = ?";

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });
		// Returns true only when exactly one row exists for this refid and lang. Zero or several
		// rows give false, and in that case nothing is written.
		if (cursor.getCount() == 1) {
			// Get the list
			if (cursor.moveToFirst()) {
				do {
					int versionCode = cursor.getInt(cursor.getColumnIndex("vcode"));
					// A changed version rewrites the stored content and refreshes the timestamp,
					// which moves the entry to the front of getNotificationArchive's order. For
					// example, a stored vcode 2 with an incoming 3 triggers the update, while
					// equal versions leave the row untouched. In both cases the result is true.
					if(notifyItem.getVersionCode() != versionCode) {
						// Values to be updated
						ContentValues cv = new ContentValues();
						cv.put("promo_data", notifyItem.getNotificationListContent());
						cv.put("timestamp", System.currentTimeMillis());
						cv.put("refid", notifyItem.getRefId());
						cv.put("vcode", notifyItem.getVersionCode());
						cv.put("lang", lang);

						// Update the Data
						database.update("notificationarchive", cv, "refid = "
								+ notifyItem.getRefId() + " AND lang = ?",
								new String[] { String.valueOf(lang) });
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	// Get archived Notifications
	public ArrayList<NotificationListItem> getNotificationArchive(int maxLimit, int startLimit, String lang) {

		ArrayList<NotificationListItem> notificationList = new ArrayList<>();
		// Newest entries first by timestamp, paged with offset startLimit and then up to maxLimit
		// rows.
		String query = "SELECT * FROM notificationarchive WHERE lang = ?"
				+ " ORDER BY timestamp DESC LIMIT " + startLimit + " , " + maxLimit;

		Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(lang) });

		if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {

						// Get the list
						String jsonString = cursor
								.getString(cursor
										.getColumnIndex("promo_data"));
						try {
							JSONObject jsonObj = new JSONObject(jsonString);

							NotificationListItem itemData = new NotificationListItem();

							itemData.setTitle(jsonObj.optString("nTitle"));
							itemData.setDesc(jsonObj.optString("nDesc"));
							itemData.setRefId(Integer.parseInt(jsonObj.optString("refId")));
							itemData.setStrDate(jsonObj.optString("pDate"));
							// promoData must be a JSON object. If it is absent, JSONException is
							// thrown and that row is dropped, while the optString reads fall back
							// to empty strings.
							itemData.setNotificationData(jsonObj.getJSONObject("promoData").toString());
							itemData.setNotificationListContent(jsonObj.toString());
							itemData.setCanShowFav(jsonObj.optString("canShowFav"));
							itemData.setCType(jsonObj.optString("cType"));
							itemData.setVersionCode(Integer.parseInt(jsonObj.optString("vCode")));
							itemData.setCanUpdateData(jsonObj.optString("canUpdateData"));
							itemData.setThumbImg(jsonObj.optString("tImg"));
							// Every entry read from the archive is marked as a favourite.
							itemData.setIsFav("Y");

							// Add Item to the list
							notificationList.add(itemData);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
		}
		if (cursor != null)
		cursor.close();
		return notificationList;
	}

	// delete Notification Data
	public void deleteNotificationArchived(int refId, String lang) {

		// Removes every archive row for this refid and language, with no existence check first.
		database.delete("notificationarchive",
				"refid = " + refId + " AND lang = ?", new String[] { String.valueOf(lang) });
	}

}
