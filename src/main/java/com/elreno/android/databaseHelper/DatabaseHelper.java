/*
 * Wraps a shared DatabaseManager to create, fill, query and clear SQLite tables. It has two
 * layers: generic methods that build SQL from JSON objects, bean field maps or key-value maps, and
 * fixed-statement helpers for the shop car, template, photo list and text list tables in the
 * database named by BASEDBNAME. Every method opens the named database through the manager before
 * it touches mSQLiteDatabase. Write and lookup methods close it again before returning, but the
 * methods that return a Cursor leave it open so the caller can read the rows and then call
 * close(). Photo and text data are stored as parent rows, each holding a parentPosition per album,
 * plus child rows keyed by position within a parent; getPhotoList and getTextList rebuild these as
 * nested sorted maps.
 */
package com.elreno.android.databaseHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elreno.android.application.MyApplication;
import com.elreno.android.model.Goods;
import com.elreno.android.model.ImageItem;
import com.elreno.android.model.TemplateList;
import com.elreno.android.model.Text;
import com.elreno.android.util.BeanUtil;
import com.elreno.android.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper {
	public static final String BASEDBNAME="ODOP.db"; // 数据库名
	/**
	 * Static, so every instance shares one manager. Each constructor call reassigns it from
	 * MyApplication, and all methods reach the open database through its mSQLiteDatabase field.
	 */
	private static DatabaseManager DBManager;
	/**
	 * Table names used by the fixed-statement helpers below. The generic methods take any table
	 * name instead and splice it into the SQL text unquoted.
	 */
	public static final String TABLE_PHOTO_LIST="photo_list";
	public static final String TABLE_SHOP_CAR="shop_car";
	public static final String TABLE_TEMPLATE="template";
	public static final String TABLE_PHOTO_LIST_PARENT="photo_list_parent";
	public static final String TABLE_TEXT="text_list";
	public static final String TABLE_TEXT_PARENT="text_list_parent";
	public static final String TABLE_DOWNLOAD_PICTURE="download_image";
	
	
	public static final int PAGE_SIZE = 15;
	/** 页面大小 */
	public static final int SMALL_PAGE_SIZE = 15;
	
	private static final String LOGTAG=LogUtil.makeLogTag(DatabaseHelper.class);

	/**
	 * Rebuilt by getContentValues on each add call and read by insert straight after, so it only
	 * holds the row of the latest add.
	 */
	private ContentValues values; // 值集
	

	/**
	 * Takes the manager from the application object. Because the field is static, creating any
	 * helper refreshes it for all helpers.
	 */
	public DatabaseHelper() {
		this.DBManager=MyApplication.getDBManager();
	}
	
	
	/**
	 * 根据bean的字段创建数据表
	 * @param objectItem
	 */
	public  void createTableByObject(String dbName,String tableName,Object objectItem){
		// Null names return before the database is opened, so there is nothing to close.
		if(dbName == null || tableName == null){
			return;
		}
		DBManager.open(dbName);
		String CREATE_BASEDATA = "";
		// Column names come from the bean's fields. With no fields, the database is closed again
		// and no table is created.
		String[] fieldNames = BeanUtil.getFiledName(objectItem);
		if(fieldNames == null || fieldNames.length <=0){
			DBManager.close();
			return;
		}
		// Declares an auto-increment integer id and one text column per field; a bean field named
		// id is skipped so it is not declared twice. Example: fields id, name and price give
		// "create table  if not exists t (id Integer PRIMARY KEY AUTOINCREMENT , name varchar  ,
		// price varchar  );".
		CREATE_BASEDATA= " create table  if not exists "+tableName +" (id Integer PRIMARY KEY AUTOINCREMENT";
		for(String feild : fieldNames){
			if(feild!=null && !feild.equals("id")){
				CREATE_BASEDATA+=" , "+feild+" varchar ";
			}
		}
		CREATE_BASEDATA+=" );";
		Log.d(LOGTAG, "create table \ufffd?"+CREATE_BASEDATA);
		// A failed statement is only printed, and the database is still closed below. Because of
		// "if not exists", an existing table is kept as it is, so fields added to the bean later
		// are not added to that table.
		try {
			DBManager.mSQLiteDatabase.execSQL(CREATE_BASEDATA);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		DBManager.close();
	}
	
	/**
	 * 插入所有数据
	 * @param list
	 */
	public void addAll(List<JSONObject> list , String databaseName , String tableName ){
		// Each item goes through add, so the database is opened and closed once per row.
		for(JSONObject json : list){
			add(json, databaseName,tableName);
		}
	}
	
	
	
	/**
	 * 插入数据表
	 * @param json
	 * @return
	 */
	public long add(JSONObject json , String databaseName , String tableName ){
		// Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails, or 0
		// if insert throws before result is assigned.
		DBManager.open(databaseName);
		long result=0;
		// Fills the values field from the JSON keys before the insert reads it.
		getContentValues(json);
		// 插入
		try {
			result = DBManager.mSQLiteDatabase.insert(tableName, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(LOGTAG, "插入成功 \ufffd?  " + result);

		DBManager.close();
		return result;
	}

	// 获取插入的值集
	private void getContentValues(JSONObject json) {
		
		// A fresh set on each call, so keys from an earlier row never carry over.
		values = new ContentValues();
		// 依次放入值集
		Iterator<String> iter = json.keys();
		String value = null;
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				// Every value is stored in its string form, whatever its JSON type.
				value = json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			values.put(key, value);
		}
		// 判断key是否包含键 id
		if (!values.containsKey("id")) {
			values.put("id", new Date().getTime());
		}
	}

	/**
	 * 查找所有数据表
	 * @return
	 */
	public Cursor queryAll(String databaseName , String TableName) {
		Cursor c = null;
		// The database is left open because the returned cursor reads from it; the caller closes
		// the cursor and then calls close(). The result is null if the query throws.
		DBManager.open(databaseName);
		String sql = "select * from "+  TableName +";";
		
		try {
			c = DBManager.mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * 根据图片路径查询
	 * @return
	 */
	public Cursor queryByImagePath(String databaseName , String TableName , String imagePath) {
		Cursor c = null;
		DBManager.open(databaseName);
		// The path is bound as a parameter. String.valueOf turns a null path into the text "null",
		// so a null argument is compared as that text and not as SQL NULL.
		String sql = "select * from "+  TableName +" where imagePath = ?;";
		
		try {
			c = DBManager.mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(imagePath)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * 查询聊天记录
	 * @param databaseName
	 * @param TableName
	 * @return
	 */
	public Cursor queryChatHistory(String databaseName , String TableName , String chatBoxId) {
		Cursor c = null;
		DBManager.open(databaseName);
		// Same pattern as queryByImagePath but filtered on chatBoxId; the database stays open
		// together with the cursor.
		String sql = "select * from "+  TableName +" where chatBoxId = ?;";
		
		try {
			c = DBManager.mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(chatBoxId)});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	
	/**
	 * 查询数据表的前两条数据
	 * @return
	 */
	public Cursor queryTop2(String databaseName , String TableName) {
		Cursor c = null;
		DBManager.open(databaseName);
		// "limit 0,2" skips no rows and returns at most two. There is no order by, so which two
		// rows come back is up to SQLite.
		String sql = "select * from "+  TableName +" limit 0,2;";
		try {
			c = DBManager.mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * update table
	 */
	public void updateObject(String dbName, String tableName, Object object) {
		// Every bean property except id becomes "key=?", with its value bound as a string or null;
		// the id value is written into the where clause as text. Example: a bean with id 7 and
		// name a gives "update t set  name=? where id = 7 ;" with args [a].
		try {
			DBManager.open(dbName);
			Map<String, Object> map = BeanUtil.beanToMap(object);
			StringBuffer sql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			sql.append("update " + tableName + " set ");
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				if ("id".equals(key)) {
					continue;
				}
				sql.append(" " + key + "=?,");
				args.add(entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
			// Drops the comma after the last assignment. If the bean had only an id, nothing was
			// added, the SQL has an empty set clause, and the resulting SQLException is caught
			// below.
			if (sql.toString().endsWith(",")) {
				sql.delete(sql.length() - 1, sql.length());
			}
			sql.append(" where id = " + map.get("id") + " ;");
			Log.d(LOGTAG, "updateSql : " + sql);

			DBManager.mSQLiteDatabase.execSQL(sql.toString(), args.toArray());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// close() runs after success and after a caught failure alike.
			close();
		}
	}
	
	/**
	 * update table
	 */
	public void updateObjectByCondition(String dbName, String tableName, Object object , String condition) {
		// Builds the same set clause as updateObject, but the where clause is the caller's
		// condition text, appended as it is. The id property is never written.
		try {
			Map<String, Object> map = BeanUtil.beanToMap(object);
			StringBuffer sql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			sql.append("update " + tableName + " set ");
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				if ("id".equals(key)) {
					continue;
				}
				sql.append(" " + key + "=?,");
				args.add(entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
			if (sql.toString().endsWith(",")) {
				sql.delete(sql.length() - 1, sql.length());
			}
			sql.append(" where  " + condition + " ;");
			Log.d(LOGTAG, "updateSql : " + sql);
			// The database is opened only once the statement is fully built.
			DBManager.open(dbName);
			DBManager.mSQLiteDatabase.execSQL(sql.toString(), args.toArray());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}
	
	/**
	 * Opens the database here; insertMap then runs the insert and closes the database.
	 */
	public void insertObject(String dbName, String tableName, Object object) {
		Map<String, Object> map = BeanUtil.beanToMap(object);
		DBManager.open(dbName);
		insertMap(dbName, tableName, map);
	}
	
	/**
	 * Builds an insert from the map, skipping id so the table's auto-increment assigns it, and
	 * binds the values as strings or null. Example: a map with id 3, name a and count 2 gives
	 * "insert into t ( name, count)  values (?,? );" with args a and 2 in the map's iteration
	 * order, and the id 3 is dropped.
	 */
	public void insertMap(String dbName, String tableName, Map<String, Object> map) {
		try {
			StringBuffer insertSql = new StringBuffer();
			insertSql.append("insert into " + tableName);

			StringBuffer subValue = new StringBuffer();
			StringBuffer subKey = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			subKey.append(" (");
			subValue.append(" values (");
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (entry.getKey().equals("id")) {
					continue;
				}
				subKey.append(" " + entry.getKey() + ",");
				subValue.append("?,");
				args.add(entry.getValue() == null ? null : String.valueOf(entry.getValue()));
			}
			if (subKey.toString().endsWith(",")) {
				subKey.delete(subKey.length() - 1, subKey.length());
			}
			if (subValue.toString().endsWith(",")) {
				subValue.delete(subValue.length() - 1, subValue.length());
			}
			insertSql.append(subKey + ") " + subValue);
			insertSql.append(" );");
			Log.d(LOGTAG, "insertSql : " + insertSql);
			// This method does not open the database itself, so callers open it first. It is
			// closed in finally whether or not the insert succeeds.
			DBManager.mSQLiteDatabase.execSQL(insertSql.toString(), args.toArray());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			DBManager.close();
		}
	}

	/**
	 * Closes the shared manager. Callers of the cursor-returning queries use this once they are
	 * done with the cursor.
	 */
	public void close() {
		DBManager.close();
	}

	/**
	 * 
	 * @param tableName
	 * @param map
	 * @param orderBys
	 * @return
	 */
	public Cursor query(String dbName, String tableName, Map<String, Object> map, String[] orderBys) {
		Cursor cursor=null;
		try {
			DBManager.open(dbName);
			String sql = "select * from " + tableName;
			List<String> args = new ArrayList<String>();
			// Each map entry adds "and field=?" after "where 0=0", which always gives a valid
			// where clause to append to. Values are bound via String.valueOf, so a null value is
			// matched as the text "null". A null map adds no where clause, and an empty map adds
			// only "where 0=0".
			if (map != null) {
				sql += " where 0=0 ";
				for (String field : map.keySet()) {
					if (field != null) {
						sql += " and " + field + "=?";
						args.add(String.valueOf(map.get(field)));
					}
				}
			}
			// The first order term gets the " order by " prefix, and each later term, seeing the
			// trailing comma, gets a space; the last comma is then cut. Example: a map with
			// memberId and orderBys "id desc" and "name" give "select * from t where 0=0  and
			// memberId=? order by id desc, name;". A null array orders by id descending, and an
			// empty array adds no order.
			if (orderBys != null) {
				for (String orderBy : orderBys) {
					sql += (sql.endsWith(",") ? " " : " order by ") + orderBy + ",";
				}
			} else {
				sql += " order by id desc";
			}
			if (sql.endsWith(",")) {
				sql = sql.substring(0, sql.length() - 1);
			}
			sql += ";";
			Log.d(LOGTAG, "query sql \ufffd? " + sql);
			// The database stays open for the returned cursor. If anything throws, the cursor is
			// null.
			cursor = DBManager.mSQLiteDatabase.rawQuery(sql, args.toArray(new String[0]));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	

	/**
	 * There is no try block here, so a failed query throws to the caller. On success, the database
	 * is left open for the cursor.
	 */
	public Cursor queryTheCursor(String dbName, String tableName) {
		DBManager.open(dbName);
		String sql = "select * from " + tableName + ";";
		Cursor cursor = DBManager.mSQLiteDatabase.rawQuery(sql, null);
		return cursor;
	}
	
	public Cursor getByCode(String dbName, String tableName, String code){
		DBManager.open(dbName);
		// The code is bound as a parameter; a null code makes the string binding throw
		// IllegalArgumentException.
		String sql = "select * from " + tableName + " where code = ?;";
		Cursor cursor = DBManager.mSQLiteDatabase.rawQuery(sql, new String[]{code});
		return cursor;
	}
	
	/**
	 * 根据图片路径删除记录
	 * @param dbName
	 * @param tableName
	 */
	public void deleteByImagePath(String dbName , String tableName , String imagePath) {
		try {
			DBManager.open(dbName);
			// Removes every row whose imagePath equals the given path; when no row matches,
			// nothing happens and no error is raised.
			String sql = "delete from "+tableName+" where imagePath=?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(imagePath)});
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void deletePlanWithMaxId(String dbName, String tableName){
		try {
			DBManager.open(dbName);
			// The subquery finds the largest id, so only that one row is removed. On an empty
			// table max(id) is NULL, "id = NULL" matches nothing, and no row is deleted.
			String sql = "delete from "+tableName+" where id=(select max(id) from "+tableName+")";
			DBManager.mSQLiteDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	
	
	public void deleteTableData(String dbName,String tableName) {
		try {
			DBManager.open(dbName);
			// A null where clause and null args delete every row but keep the table.
			DBManager.mSQLiteDatabase.delete(tableName,null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	public void dropTable(String dbName,String tableName) {
		try {
			DBManager.open(dbName);
			// "IF EXISTS" makes dropping a missing table a no-op rather than an error.
			String sql = "drop table IF EXISTS "+tableName+" ;";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 获取数据表的最大的id
	 * @param dbName
	 * @param tableName
	 * @return
	 */
	public Cursor getMaxId(String dbName,String tableName){
		DBManager.open(dbName);
		// Returns one row with the column maxId, which is NULL when the table is empty. The
		// database stays open for the cursor.
		String sql = "select max(id) AS maxId from "+tableName+"  ;";
		Cursor cursor = DBManager.mSQLiteDatabase.rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * 判断相册是不是在购物车里面
	 * @param albumid 相册ID
	 * @return 商品ID
	 */
	public String isExsitShopCar(String albumid){
		String goodId = null;
		Cursor cursor;
		try{
			DBManager.open(BASEDBNAME);
			// Only rows with state 0 count, and only the first matching row's goodsId is returned.
			// The result is null when no row matches or when the query fails, since the catch
			// block ignores the exception.
			String sql = "select goodsId from "+TABLE_SHOP_CAR+" where state = 0 and albumId = ?";
			cursor = DBManager.mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(albumid)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					goodId = cursor.getString(cursor.getColumnIndex("goodsId"));
				}
				cursor.close();
			}
		}catch(Exception e){
			
		}finally{
			DBManager.close();
		}
		return goodId;
	}
	
	/**
	 * 添加进购物车
	 * @param goods
	 */
	public void addShopCar(Goods goods){
		try{
			DBManager.open(BASEDBNAME);
			Map<String, Object> map = BeanUtil.beanToMap(goods); 
			// insertMap does the insert without the bean's id and closes the database itself.
			insertMap(BASEDBNAME, TABLE_SHOP_CAR, map);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 更新上传进度(购物车中)
	 * @param goodsId
	 * @param albumid
	 * @param memberId
	 */
	public void updataProgress(String goodsId ,String albumid ,String memberId , int progress){
		try{
			DBManager.open(BASEDBNAME);
			// progress is an int, so it is written straight into the SQL text while the three keys
			// are bound. A row must match the album, the member and the goods id.
			String sql = "update "+TABLE_SHOP_CAR+" set progress = "+progress+" where albumId = ? and memberId = ? and goodsId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid), String.valueOf(memberId), String.valueOf(goodsId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	
	/**
	 * 更新相册创建
	 * @param goodsId 商品ID
	 * @param albumid 相册ID
	 * @param memberId 
	 */
	public void updataCreateAlbum(String goodsId ,String albumid ,String memberId){
		try{
			DBManager.open(BASEDBNAME);
			// Sets isCreateAlbum to 1 on rows that match the album, member and goods ids.
			String sql = "update "+TABLE_SHOP_CAR+" set isCreateAlbum = 1 where albumId = ? and memberId = ? and goodsId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid), String.valueOf(memberId), String.valueOf(goodsId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 更新图片上传(购物车中)
	 * @param goodsId 商品ID
	 * @param albumid 相册ID
	 * @param memberId 
	 */
	public void updataUpload(String goodsId ,String albumid ,String memberId){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "update "+TABLE_SHOP_CAR+" set isUpLoad = 1 where albumId = ? and memberId = ? and goodsId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid), String.valueOf(memberId), String.valueOf(goodsId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void updatapath(String goodsId ,String albumid ,String memberId , String path , String childPath ,String chPath){
		try{
			DBManager.open(BASEDBNAME);
			// Each path is bound through String.valueOf, so a null path is stored as the text
			// "null" rather than SQL NULL.
			String sql = "update "+TABLE_SHOP_CAR+" set path = ?,childPath = ?,chPath = ? where albumId = ? and memberId = ? and goodsId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(path), String.valueOf(childPath), String.valueOf(chPath), String.valueOf(albumid), String.valueOf(memberId), String.valueOf(goodsId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void updataimageNoEditCount(String goodsId ,String albumid ,String memberId , int imageNoEditCount){
		try{
			DBManager.open(BASEDBNAME);
			// The count is inlined as an int; the row keys are bound as in updataProgress.
			String sql = "update "+TABLE_SHOP_CAR+" set imageNoEditCount = "+imageNoEditCount+" where albumId = ? and memberId = ? and goodsId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid), String.valueOf(memberId), String.valueOf(goodsId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void updataTitle(String goodsId ,String albumid ,String memberId ,String title , String path, String childPath){
		try{
			DBManager.open(BASEDBNAME);
			// The title goes into the workName column, and both paths are replaced in the same
			// statement.
			String sql = "update "+TABLE_SHOP_CAR+" set workName = ?,path = ?,childPath = ? where albumId = ? and memberId = ? and goodsId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(title), String.valueOf(path), String.valueOf(childPath), String.valueOf(albumid), String.valueOf(memberId), String.valueOf(goodsId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	
	public void updateShopCarState(String albumid , String memberId){
		try{
			DBManager.open(BASEDBNAME);
			// Sets state 1 on every row of the album for that member, whatever its goods id. Rows
			// that leave state 0 drop out of getShopCars, getShopCarCount and isExsitShopCar.
			String sql = "update "+TABLE_SHOP_CAR+" set state = 1 where albumId = ? and memberId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid), String.valueOf(memberId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 获取购物车列表
	 * @return
	 */
	public ArrayList<Goods> getShopCars(String memberId){
		Cursor cursor;
		DBManager.open(BASEDBNAME);
		ArrayList<Goods> goods= new ArrayList<Goods>();
		try{
			// Builds one Goods per row from the cursor. The list is empty, not null, when there
			// are no rows or the query fails.
			String sql = "select * from "+TABLE_SHOP_CAR+" where memberId = ? and state = 0";
			cursor = DBManager.mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(memberId)});
			if(cursor!=null){
				while(cursor.moveToNext()){
					Goods good = new Goods(cursor);
					goods.add(good);
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
		return goods;
	}
	
	
	public ArrayList<Goods> getShopCarsPay(String memberId){
		Cursor cursor;
		DBManager.open(BASEDBNAME);
		ArrayList<Goods> goods= new ArrayList<Goods>();
		try{
			
			// Same as getShopCars, but reads rows in state 3.
			String sql = "select * from "+TABLE_SHOP_CAR+" where memberId = ? and state = 3";
			
			cursor = DBManager.mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(memberId)});
			if(cursor!=null){
				while(cursor.moveToNext()){
					Goods good = new Goods(cursor);
					goods.add(good);
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
		return goods;
	}
	
	/**
	 * 获取购物车的数量
	 * @return
	 */
	public int getShopCarCount(String memberId){
		Cursor cursor;
		// count(*) always yields exactly one row, so count is 0 when the member has no rows in
		// state 0.
		String sql1 = "select count(*) as goodcount from "+TABLE_SHOP_CAR+" where memberId = ? and state = 0";
		int count = 0;
		try{
			DBManager.open(BASEDBNAME);
			cursor = DBManager.mSQLiteDatabase.rawQuery(sql1, new String[]{String.valueOf(memberId)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count = cursor.getInt(cursor.getColumnIndex("goodcount"));
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
		return count;
	}
	
	
	/**
	 * 删除购物车中的某个商品
	 * @param goodsid 
	 */
	public void deleteShopCars(String goodsid,String memberId){
		try{
			DBManager.open(BASEDBNAME);
			// Deletes matching rows in any state. The overload with no arguments below clears the
			// whole table for all members.
			String sql = "delete from "+TABLE_SHOP_CAR+" where goodsId = ? and memberId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(goodsid), String.valueOf(memberId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void deleteShopCars(){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "delete from "+TABLE_SHOP_CAR+"";
			DBManager.mSQLiteDatabase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * Like the other delete methods with no arguments around it, this clears every row of one
	 * fixed table and keeps the table.
	 */
	public void deleteTemplate(){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "delete from "+TABLE_TEMPLATE+"";
			DBManager.mSQLiteDatabase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void deleteText(){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "delete from "+TABLE_TEXT+"";
			DBManager.mSQLiteDatabase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void deletePhotoListParent(){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "delete from "+TABLE_PHOTO_LIST_PARENT+"";
			DBManager.mSQLiteDatabase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void deleteTextParent(){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "delete from "+TABLE_TEXT_PARENT+"";
			DBManager.mSQLiteDatabase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	public void deletePhotoList(){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "delete from "+TABLE_PHOTO_LIST+"";
			DBManager.mSQLiteDatabase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 删除购物车中state为3的商品
	 * @param goodsid 
	 */
	public void deleteShopCarsMyWorks(String goodsid , String memberId){
		try{
			DBManager.open(BASEDBNAME);
			// Limited to state 3, so a cart row with the same goods id in state 0 stays.
			String sql = "delete from "+TABLE_SHOP_CAR+" where goodsId = ? and memberId = ? and state = 3";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(goodsid), String.valueOf(memberId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 更新购物车中的某个商品数量
	 * @param count 
	 * @param goodsid 
	 */
	public void updateShopCar(int count,String goodsid,String memberId){
		try{
			DBManager.open(BASEDBNAME);
			// count is inlined as an int; the goods and member ids are bound.
			String sql = "update "+TABLE_SHOP_CAR+" set count = "+count+" where goodsId = ? and memberId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(goodsid), String.valueOf(memberId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 更新购物车中的某个商品支付状态
	 * @param goodsid 
	 */
	public void updateShopCarStatePay(String goodsid,String memberId){
		try{
			DBManager.open(BASEDBNAME);
			// Sets state 2. None of the list queries here read state 2, so the row drops out of
			// both the cart list and the state-3 list.
			String sql = "update "+TABLE_SHOP_CAR+" set state = 2 where goodsId = ? and memberId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(goodsid), String.valueOf(memberId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	
	/**
	 * 更新购物车中的某个商品上传附件状态
	 * @param goodsid 
	 * @param memberId
	 */
	public void updateShopCarIsUpLoadState(String goodsid,String memberId){
		try{
			DBManager.open(BASEDBNAME);
			// Unlike updataUpload, this ignores the album id and flags every matching goods row of
			// the member.
			String sql = "update "+TABLE_SHOP_CAR+" set isUpLoad = 1 where goodsId = ? and memberId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(goodsid), String.valueOf(memberId)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 添加template 字段到本地数据库
	 * @param tem
	 */
	public void addTemplate(TemplateList tem){
		try{
			DBManager.open(BASEDBNAME);
			Map<String, Object> map = BeanUtil.beanToMap(tem); 
			// Stored through insertMap, so the bean's id is not written and the table assigns one.
			insertMap(BASEDBNAME, TABLE_TEMPLATE, map);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	/**
	 * 删除某特定的本地数据库中的template 字段
	 */
	public void deleteTemplate(String albumid){
		// The database is opened before the try block, so an open failure reaches the caller; once
		// opened, the finally block closes it after the delete.
		DBManager.open(BASEDBNAME);
		try{
			String sql = "delete from "+TABLE_TEMPLATE+" where albumId = ?";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DBManager.close();
		}
	}
	
	
	
	
	/**
	 * 获取本地数据库中的template 字段
	 * @param albumid
	 * @return
	 */
	public TemplateList getTemplate(String albumid){
		DBManager.open(BASEDBNAME);
		TemplateList tl = null;
		try{
			Cursor cursor;
			// If several rows share the album id, the loop keeps replacing tl, so the last row
			// read wins. The result is null when no row exists.
			String sql = "select * from "+TABLE_TEMPLATE+" where albumid = ?";
			cursor = DBManager.mSQLiteDatabase.rawQuery(sql, new String[]{String.valueOf(albumid)});
			if(cursor!=null){
				while(cursor.moveToNext()){
					tl = new TemplateList(cursor);
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
		return tl;
	}
	
	
	public void createTablePhotoList(){
		DBManager.open(BASEDBNAME);
		// Fixed schema for photo child rows: position orders the images inside a parent, and
		// parentPosition links them to a photo_list_parent row of the same album.
		String sql = " create table  if not exists "+TABLE_PHOTO_LIST +" (id Integer PRIMARY KEY AUTOINCREMENT , albumid varchar , imagepath varchar , position Integer , parentPosition Integer , isQualified Integer , isCross Integer);";
		try {
			DBManager.mSQLiteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		DBManager.close();
	}
	
	
	public void createTableText(){
		DBManager.open(BASEDBNAME);
		// Text child rows use the same layout, with state stored next to the text.
		String sql = " create table  if not exists "+TABLE_TEXT +" (id Integer PRIMARY KEY AUTOINCREMENT , albumid varchar , text varchar , state Integer , position Integer , parentPosition Integer);";
		try {
			DBManager.mSQLiteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		DBManager.close();
	}
	
	
	public void createTableTextParent(){
		DBManager.open(BASEDBNAME);
		// Parent tables hold only the album id and a parentPosition.
		String sql = "create table  if not exists "+TABLE_TEXT_PARENT +" (id Integer PRIMARY KEY AUTOINCREMENT , albumid varchar , parentPosition Integer);";
		try {
			DBManager.mSQLiteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		DBManager.close();
	}
	
	
	
	public void createTablePhotoListParent(){
		DBManager.open(BASEDBNAME);
		String sql = "create table  if not exists "+TABLE_PHOTO_LIST_PARENT +" (id Integer PRIMARY KEY AUTOINCREMENT , albumid varchar , parentPosition Integer);";
		try {
			DBManager.mSQLiteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		DBManager.close();
	}
	
	
	public void addPhotoListParent(String albumid , int parentPosition){
		try{
			DBManager.open(BASEDBNAME);
			// parentPosition is inlined as an int and only the album id is bound. Calling this
			// twice for the same parent adds two rows; getPhotoList then rebuilds that parent
			// twice, and the second result replaces the first.
			String sql = "insert into "+TABLE_PHOTO_LIST_PARENT+" (albumid,parentPosition) values (?,"+parentPosition+")";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
		
	}
	
	public void addTextListParent(String albumid , int parentPosition){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "insert into "+TABLE_TEXT_PARENT+" (albumid,parentPosition) values (?,"+parentPosition+")";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		DBManager.close();
		
	}
	
	
	public void addPhotoList(String albumid , String imagepath , int position , int parentPosition ,int isQualified,int isCross){
		try{
			DBManager.open(BASEDBNAME);
			// The four ints are written into the SQL text, while the album id and the path are
			// bound as strings.
			String sql = "insert into "+TABLE_PHOTO_LIST+" (albumid,imagepath,position,parentPosition,isQualified,isCross) values (?,?,"+position+","+parentPosition+","+isQualified+","+isCross+")";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid), String.valueOf(imagepath)});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		DBManager.close();
		
	}

	
	
	public void addTextList(String albumid , String text ,int state ,  int position , int parentPosition ){
		try{
			DBManager.open(BASEDBNAME);
			String sql = "insert into "+TABLE_TEXT+" (albumid,text,state,position,parentPosition) values (?,?,"+state+","+position+","+parentPosition+")";
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid), String.valueOf(text)});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		DBManager.close();
		
	}
	
	
	/**
	 * Reads the album's parent positions first, then runs one query per parent to read its images.
	 * Each inner TreeMap keys an ImageItem by position, so images come back sorted, and a repeated
	 * position keeps the last row read. Example: parent 0 with images at positions 1 and 0, plus
	 * parent 2, gives {0={0=item,1=item}, 2={...}}.
	 */
	public TreeMap<Integer , TreeMap<Integer, ImageItem>> getPhotoList(String albumid){
		DBManager.open(BASEDBNAME);
		TreeMap<Integer ,  TreeMap<Integer, ImageItem>>  imageDatas = new TreeMap<Integer, TreeMap<Integer, ImageItem>>();
		try{
			String sql1 = "select * from "+TABLE_PHOTO_LIST_PARENT+" where albumid = ?";
			Cursor cursor1 = DBManager.mSQLiteDatabase.rawQuery(sql1, new String[]{String.valueOf(albumid)});
			List<Integer> parents = new ArrayList<Integer>();
			if(cursor1!=null){
				while(cursor1.moveToNext()){
					parents.add(cursor1.getInt(cursor1.getColumnIndex("parentPosition")));
				}
				cursor1.close();
			}
			// Closed between the two phases; each loop pass then opens and closes the database on
			// its own.
			DBManager.close();
			for(int i=0;i<parents.size();i++){
				String sql2 = "select * from "+TABLE_PHOTO_LIST+" where albumid = ? and parentPosition = "+String.valueOf(parents.get(i));
				DBManager.open(BASEDBNAME);
				Cursor cursor2 = DBManager.mSQLiteDatabase.rawQuery(sql2, new String[]{String.valueOf(albumid)});
				if(cursor2!=null){
					TreeMap<Integer, ImageItem> items = new TreeMap<Integer, ImageItem>();
					while(cursor2.moveToNext()){
						ImageItem imageItem = new ImageItem();
						imageItem.imagePath = cursor2.getString(cursor2.getColumnIndex("imagepath"));
						int position = cursor2.getInt(cursor2.getColumnIndex("position"));
						imageItem.isQualified = cursor2.getInt(cursor2.getColumnIndex("isQualified"));
						imageItem.isCross = cursor2.getInt(cursor2.getColumnIndex("isCross"));
						items.put(position, imageItem);
					}
					cursor2.close();
					// A parent with no image rows still gets an empty inner map.
					imageDatas.put(parents.get(i), items);
				}
				DBManager.close();
			}
			// Any exception is swallowed, and the map built so far is returned.
			return imageDatas;
		}catch(Exception e){
			
		}
		return imageDatas;
	}
	
	
	/**
	 * Mirrors getPhotoList for text: parent positions first, then one query per parent, building
	 * Text items keyed by position, each carrying its text and state.
	 */
	public TreeMap<Integer , TreeMap<Integer, Text>> getTextList(String albumid){
		DBManager.open(BASEDBNAME);
		TreeMap<Integer ,  TreeMap<Integer, Text>>  textDatas = new TreeMap<Integer, TreeMap<Integer, Text>>();
		try{
			String sql1 = "select * from "+TABLE_TEXT_PARENT+" where albumid = ?";
			Cursor cursor1 = DBManager.mSQLiteDatabase.rawQuery(sql1, new String[]{String.valueOf(albumid)});
			List<Integer> parents = new ArrayList<Integer>();
			if(cursor1!=null){
				while(cursor1.moveToNext()){
					parents.add(cursor1.getInt(cursor1.getColumnIndex("parentPosition")));
				}
				cursor1.close();
			}
			DBManager.close();
			for(int i=0;i<parents.size();i++){
				String sql2 = "select * from "+TABLE_TEXT+" where albumid = ? and parentPosition = "+String.valueOf(parents.get(i));
				DBManager.open(BASEDBNAME);
				Cursor cursor2 = DBManager.mSQLiteDatabase.rawQuery(sql2, new String[]{String.valueOf(albumid)});
				if(cursor2!=null){
					TreeMap<Integer, Text> items = new TreeMap<Integer, Text>();
					while(cursor2.moveToNext()){
						int position = cursor2.getInt(cursor2.getColumnIndex("position"));
						String text = cursor2.getString(cursor2.getColumnIndex("text"));
						int state = cursor2.getInt(cursor2.getColumnIndex("state"));
						Text textItem = new Text();
						textItem.state = state;
						textItem.text = text;
						items.put(position, textItem);
					}
					cursor2.close();
					textDatas.put(parents.get(i), items);
				}
				DBManager.close();
			}
			return textDatas;
		}catch(Exception e){
			
		}
		return textDatas;
	}
	
	
	/**
	 * Removes only the album's text child rows. deleteTextListParent removes the parent rows;
	 * without it, getTextList keeps returning empty maps for the parents left behind.
	 */
	public void deleteTextList(String albumid){
		DBManager.open(BASEDBNAME);
		try{
			
			String sql = "delete from "+TABLE_TEXT+" where albumid = ?";
			
			
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
		
	}
	
	public void deleteTextListParent(String albumid){
		DBManager.open(BASEDBNAME);
		try{
			
			String sql = "delete from "+TABLE_TEXT_PARENT+" where albumid = ?";
			
			
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(albumid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
		
	}
	
	
	
	/**
	 * 更新图片名称
	 * @param albumid
	 * @param position
	 * @param parentPosition
	 * @param imagepath
	 */
	public void updataPhotoList(String albumid , int position , int parentPosition , String imagepath){
		try{
			DBManager.open(BASEDBNAME);
			// Only imagepath changes. The row is found by album id, position and parentPosition,
			// and the two positions are inlined as ints.
			String sql = "update "+TABLE_PHOTO_LIST+" set imagepath = ? where albumid = ? and position = "+position+" and parentPosition = "+parentPosition;
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(imagepath), String.valueOf(albumid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
	}
	
	/**
	 * 更新文字名称
	 * @param albumid
	 * @param position
	 * @param parentPosition
	 * @param text
	 * @param state
	 */
	public void updataTextList(String albumid , int position , int parentPosition , String text , int state){
		try{
			DBManager.open(BASEDBNAME);
			// state is inlined together with the position keys; the text and the album id are
			// bound.
			String sql = "update "+TABLE_TEXT+" set text = ?,state = "+state+" where albumid = ? and position = "+position+" and parentPosition = "+parentPosition;
			DBManager.mSQLiteDatabase.execSQL(sql, new Object[]{String.valueOf(text), String.valueOf(albumid)});
		}catch(Exception e){
			e.printStackTrace();
		}
		DBManager.close();
	}
	
	
	/**
	 * 删除模板表和购物车表
	 */
	public void dropLocalTable(){
		// Drops both tables, reopening the database for each statement. No exception is caught
		// here, so a failed drop reaches the caller.
		String sql = "drop table if exists template";
		DBManager.open(BASEDBNAME);
		DBManager.mSQLiteDatabase.execSQL(sql);
		DBManager.close();
		sql = "drop table if exists shop_car";
		DBManager.open(BASEDBNAME);
		DBManager.mSQLiteDatabase.execSQL(sql);
		DBManager.close();
		
	}
	
	
	
	
	
}
