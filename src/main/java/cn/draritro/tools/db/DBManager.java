package cn.draritro.tools.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.draritro.tools.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @desc 基于SQLiteDatabase的本地数据库工具类
 * 
 */
public class DBManager {

	// SQLiteDatabase需要使用的帮助类
	private DBHelper dbHelper;

	// sqlite数据库操作工具类
	private SQLiteDatabase sqLiteDatabase;

	// 存放sql语句集合
	private List<Table> tables;

	/**
	 * Lazily created singleton; init must run before any other call, or tables and dbHelper are
	 * null.
	 */
	private static DBManager instance = null;

	private DBManager() {

	}

	/**
	 * @desc 获取单例
	 * @return
	 */
	public static DBManager getInstance() {
		if (instance == null) {
			synchronized (DBManager.class) {
				if (instance == null) {
					instance = new DBManager();
				}
			}
		}
		return instance;
	}

	/**
	 * @desc 初始化数据库
	 * @param context
	 *            上下文对象
	 * @param name
	 *            数据库文件名
	 * @param dbVersion
	 *            数据库版本号
	 */
	public void init(Context context, String name, int dbVersion) {
		// Calling init again drops every table registered so far.
		tables = new ArrayList<Table>();
		dbHelper = new DBHelper(context, name, dbVersion);
	}

	/**
	 * @desc 创建表 -- 默认格式 表名为类名
	 * @param clazz
	 *            表对应的类
	 * @param primaryKey
	 *            主键
	 */
	public void createTable(Class clazz, String primaryKey) {
		// 获取创建表格的sql语句
		String sql = getCreateTableSql(clazz, clazz.getSimpleName(), primaryKey);
		// Only records the statement; the table is created in DBHelper.onCreate, so every
		// createTable call must come before the first database access.
		tables.add(new Table(clazz, sql, clazz.getSimpleName()));
	}

	/**
	 * @desc 创建表 -- 自定义表名格式
	 * @param clazz
	 *            表对应的类
	 * @param primaryKey
	 *            主键
	 * @param tableName
	 *            表名称
	 */
	public void createTable(Class clazz, String primaryKey, String tableName) {
		// 获取创建表格的sql语句
		String sql = getCreateTableSql(clazz, tableName, primaryKey);
		tables.add(new Table(clazz, sql, tableName));
	}

	/**
	 * @desc 通过表名删除表内全部数据
	 * @return
	 */
	public boolean deleteData(String tableName) {
		return delete(tableName, null, null);
	}

	/**
	 * @desc 通过表名和条件删除数据
	 * @param tableName
	 * @return
	 */
	public boolean delete(String tableName, String whereClause,
			String[] whereArgs) {
		// open starts a transaction and close always marks it successful, so each call commits on
		// its own.
		this.open();
		int result;
		try {
			result = sqLiteDatabase.delete(tableName, whereClause, whereArgs);
		} finally {
			this.close();
		}
		return result > 0;
	}

	/**
	 * @desc 删除表内全部数据
	 * @return
	 */
	public boolean deleteData(Class clz) {
		return delete(clz, null, null);
	}

	/**
	 * @desc 通过条件删除数据
	 * @param clz
	 * @return
	 */
	public boolean delete(Class clz, String whereClause, String[] whereArgs) {
		this.open();
		int result;
		try {
			result = sqLiteDatabase.delete(clz.getSimpleName(), whereClause, whereArgs);
		} finally {
			this.close();
		}
		return result > 0;
	}

	/**
	 * @desc 通过主键删除
	 * @param clz
	 * @param primaryKey
	 * @param primaryKeyValue
	 * @return
	 */
	public boolean deleteByPrimaryKey(Class clz, String primaryKey, String primaryKeyValue) {
		return delete(clz, primaryKey + "=?", new String[] { primaryKeyValue });
	}

	/**
	 * @desc 删除表内全部数据
	 * @param clz
	 * @return
	 */
	public boolean deleteTable(Class clz) {
		boolean flag = false;
		try {
			open();
			String sql = "DELETE FROM " + clz.getSimpleName();
			sqLiteDatabase.execSQL(sql);
			flag = true;
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			close();
		}
		return flag;
	}

	/**
	 * @desc 保存单个数据
	 * @param tableName
	 * @param values
	 * @return
	 */
	public boolean insert(String tableName, ContentValues values) {
		this.open();
		long result = sqLiteDatabase.insert(tableName, null, values);
		this.close();
		return result > 0;
	}

	/**
	 * @desc 保存单个数据
	 * @param clz
	 * @param values
	 * @return
	 */
	public boolean insert(Class clz, ContentValues values) {
		this.open();
		long result = sqLiteDatabase.insert(clz.getSimpleName(), null, values);
		this.close();
		return result > 0;
	}

	/**
	 * @desc 向表中插入数据
	 * @param contentValuesList
	 * @param clz
	 * @return
	 */
	public boolean insert(List<ContentValues> contentValuesList, Class clz) {
		this.open();
		// True only when every row was inserted; an empty list gives false.
		long result = -1;
		boolean failed = false;
		for (ContentValues contentValues : contentValuesList) {
			result = sqLiteDatabase.insert(clz.getSimpleName(), null, contentValues);
			failed = failed || result <= 0;
		}
		this.close();
		return result > 0 && !failed;
	}

	/**
	 * @desc 向表中插入数据
	 * @param contentValuesList
	 * @param tableName
	 * @return
	 */
	public boolean insert(List<ContentValues> contentValuesList, String tableName) {
		this.open();
		long result = -1;
		boolean failed = false;
		for (ContentValues contentValues : contentValuesList) {
			result = sqLiteDatabase.insert(tableName, null, contentValues);
			failed = failed || result <= 0;
		}
		this.close();
		return result > 0 && !failed;
	}

	/**
	 * @desc 通过主键获取数据
	 * @param clz
	 * @param primaryKey
	 * @param primaryKeyValue
	 * @return
	 */
	public <T> T queryByPrimaryKey(Class clz, String primaryKey, String primaryKeyValue) {
		T t = null;
		// A missing table gives null rather than an exception.
		if (this.tabIsExist(clz.getSimpleName())) {// 表存在时才查询，否则返回null
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(clz.getSimpleName(), null,
					primaryKey + "=?", new String[] { primaryKeyValue }, null,
					null, null);
			try {
				if (cursor.moveToFirst()) {
					t = toBean(clz, cursor);
				}
			} catch (Exception e) {
				LogUtils.e(e);
			} finally {
				cursor.close();
				sqLiteDatabase.close();
			}
		}
		return t;
	}

	/**
	 * @desc 获取对应表内的所有数据
	 * @param clz
	 * @return
	 */
	public <T> List<T> queryAll(Class clz) {
		// Returns null when the table is missing but an empty list when it has no rows.
		if (this.tabIsExist(clz.getSimpleName())) {// 表存在时才查询，否则返回null
			List<T> datas = new ArrayList<T>();
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(clz.getSimpleName(), null,
					null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					T t = toBean(clz, cursor);
					if (t != null) {
						datas.add(t);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e);
			} finally {
				cursor.close();
				sqLiteDatabase.close();
			}
			return datas;
		}
		return null;
	}

	/**
	 * @desc 获取对应表内的所有数据
	 * @param clz
	 * @return
	 */
	public <T> List<T> queryAll(Class clz, String tableName) {
		// The table name is passed separately from the class, but the class fields must still
		// match the column names.
		if (this.tabIsExist(tableName)) {// 先判断表是否存在，如果不存在不查询
			List<T> datas = new ArrayList<T>();
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query(tableName, null, null, null,
					null, null, null);
			try {
				while (cursor.moveToNext()) {
					T t = toBean(clz, cursor);
					if (t != null) {
						datas.add(t);
					}
				}
			} catch (Exception e) {
				LogUtils.e(e);
			} finally {
				cursor.close();
				sqLiteDatabase.close();
			}
			return datas;
		}
		return null;
	}

	/**
	 * @desc 更新数据
	 * @param clz
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean update(Class clz, ContentValues values, String whereClause, String[] whereArgs) {
		this.open();
		int result;
		try {
			result = sqLiteDatabase.update(clz.getSimpleName(), values, whereClause, whereArgs);
		} finally {
			this.close();
		}
		return result > 0;
	}

	/**
	 * @desc 通过主键更新
	 * @param clz
	 * @param values
	 * @param primaryKey
	 *            主键
	 * @param primaryKeyValue
	 *            主键值
	 * @return
	 */
	public boolean updateByPrimaryKey(Class clz, ContentValues values, String primaryKey, String primaryKeyValue) {
		return update(clz, values, primaryKey + "=?", new String[] { primaryKeyValue });
	}

	/**
	 * @desc 执行SQL语句
	 * @param sql
	 */
	public void execSQL(String sql) {
		this.open();
		try {
			sqLiteDatabase.execSQL(sql);
		} finally {
			this.close();
		}
	}

	/**
	 * @desc 开启数据库操作
	 */
	private void open() {
		try {
			sqLiteDatabase = dbHelper.getWritableDatabase();
			// If opening fails the error is logged and thrown on to the caller.
			sqLiteDatabase.beginTransaction();// 开启事务
		} catch (SQLiteException e) {
			LogUtils.e(e);
			throw e;
		}
	}

	/**
	 * @desc 关闭数据库操作
	 */
	private void close() {
		if (sqLiteDatabase != null) {
			// Success is always set, so a partial failure is never rolled back.
			sqLiteDatabase.setTransactionSuccessful();// 设置事务操作成功
			sqLiteDatabase.endTransaction();// 事务结束
			if (sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
			sqLiteDatabase = null;
		}
	}

	/**
	 * @desc SQLiteOpenHelper helper首次运行调用onCreate 第二次运行如果版本号改变调用onUpgrade,版本号不改变不调用
	 * 
	 */
	private class DBHelper extends SQLiteOpenHelper {

		/**
		 * @desc
		 * @param context
		 * @param name
		 * @param version
		 */
		public DBHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The tables list is read only when the database file is first created, so tables
			// added to an existing database are not created here.
			for (Table table : tables) {
				String sql = table.getSql();
				db.execSQL(sql);// 执行创表语句
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (newVersion > oldVersion) {
				for (Table table : tables) {
					// 获取表名
					String tableName = table.getName();
					// A table registered since the last version is created here with all its fields.
					db.execSQL(table.getSql());
					// 获取表中尚未存在的字段，逐个添加到表中
					List<FieldBean> fieldList = getMissingFields(db, table.getTableClass(), tableName);
					for (FieldBean fieldBean : fieldList) {
						String fieldName = fieldBean.getFieldName();
						String fieldType = fieldBean.getFieldType();
						StringBuffer sb = new StringBuffer("ALTER TABLE ");
						sb.append(tableName);
						sb.append(" ADD COLUMN ");
						sb.append(fieldName);
						// Drops the trailing comma that getColumnType puts after the type.
						sb.append(fieldType.substring(0, fieldType.length() - 1));
						String sql = sb.toString();
						db.execSQL(sql);// 修改表,让表升级,如果需要变更字段名和字段类型在这里实现升级代码
					}
				}
			}
		}
	}

	/**
	 * @desc 获取创建表的sql语句
	 * @param clazz
	 * @param tableName
	 *            表名
	 * @param primaryKey
	 *            主键
	 * @return
	 */
	private String getCreateTableSql(Class clazz, String tableName, String primaryKey) {
		StringBuffer sqlBuffer = new StringBuffer();
		// 主键以外的字段，后续拼接
		StringBuffer otherFieldBuffer = new StringBuffer();
		StringBuffer primaryKeyBuffer = new StringBuffer();
		// Fields are written in declaration order, and the primary key clause opens the
		// parenthesis; if no field matches primaryKey, the statement has no "(".
		sqlBuffer.append("create table if not exists" + " " + tableName + " ");
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String fieldName = field.getName();
			// 对主键进行处理
			if (fieldName.equals(primaryKey)) {
				primaryKeyBuffer.append("(");
				primaryKeyBuffer.append(fieldName);
				String type = getColumnType(field.getType());
				// Removes the trailing comma from the column type, since " PRIMARY KEY NOT NULL,"
				// supplies its own.
				type = type.substring(0, type.length() - 1);
				primaryKeyBuffer.append(type + " PRIMARY KEY NOT NULL,");
			} else {
				otherFieldBuffer.append(fieldName);
				otherFieldBuffer.append(this.getColumnType(field.getType()));
			}
		}
		sqlBuffer.append(primaryKeyBuffer.toString());// 拼接主键
		sqlBuffer.append(otherFieldBuffer.toString());
		// Removes the last comma left by the final column before the parenthesis is closed.
		sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);// 去掉最后一个逗号
		sqlBuffer.append(");");// 拼接入分号和括号
		return sqlBuffer.toString();
	}

	/**
	 * @desc 获取创建表的sql语句
	 * @param clazz
	 * @param tableName
	 *            表名
	 * @return
	 */
	private String getCreateTableSql(Class clazz, String tableName) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("create table if not exists" + " " + tableName + " ");
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String fieldName = field.getName();
			// 对id特殊处理
			if (fieldName.equals("id")) {
				sBuffer.append("(");
				sBuffer.append(fieldName);
				sBuffer .append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
			} else {
				String type = getColumnType(field.getType());
				sBuffer.append(fieldName);
				sBuffer.append(type);
			}
		}
		sBuffer.deleteCharAt(sBuffer.length() - 1);// 去掉最后一个逗号
		sBuffer.append(");");// 拼接入分号和括号
		return sBuffer.toString();
	}

	/**
	 * @desc 获取字段类型
	 * @param fieldType
	 * @return
	 */
	private String getColumnType(Class fieldType) {
		// Every type string starts with a space and ends with a comma, ready for list building;
		// types not listed, including boolean and char, become TEXT.
		String value;
		if (String.class == fieldType) {
			value = " TEXT,";
		} else if (int.class == fieldType || Integer.class == fieldType) {
			value = " INTEGER,";
		} else if (long.class == fieldType || Long.class == fieldType) {
			value = " BIGINT,";
		} else if (float.class == fieldType || Float.class == fieldType) {
			value = " FLOAT,";
		} else if (short.class == fieldType || Short.class == fieldType) {
			value = " INT,";
		} else if (double.class == fieldType || Double.class == fieldType) {
			value = " DOUBLE,";
		} else if (byte[].class == fieldType) {
			value = " BLOB,";
		} else {
			value = " TEXT,";// 默认是字符串类型
		}
		return value;
	}

	/**
	 * @desc 判断数据表是否存在
	 * @param tabName
	 * @return 如果存在返回true,否则返回false
	 */
	private boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
			// The name is trimmed and bound as a parameter, so surrounding spaces do not change
			// the match.
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @desc 获取没有存在表中的字段
	 * @param db
	 *            数据库连接对象
	 * @param clz
	 *            表对象
	 * @param tableName
	 *            表名
	 * @return
	 */
	private List<FieldBean> getMissingFields(SQLiteDatabase db, Class clz, String tableName) {
		List<FieldBean> fieldList = new ArrayList<FieldBean>();
		// 通过sqlite_master表获取建表语句。SQLite的系统表，并不属于任何数据库
		Field[] fields = clz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String fieldName = field.getName();
			String fieldType = getColumnType(field.getType());// 获取字段对应的类型
			// These are compiler or serialization fields that never map to a column.
			if (fieldName.equals("_id") || fieldName.equals("$change")
					|| fieldName.equals("serialVersionUID")) {
				continue;// 无需插值
			}
			// 判断指定表中是否有指定的字段
			String queryStr = "select sql from sqlite_master where type = 'table' and name = '%s'";
			// The CREATE statement is queried again for every field.
			queryStr = String.format(queryStr, tableName);
			Cursor cursor = db.rawQuery(queryStr, null);
			String tableCreateSql = null;
			try {
				if (cursor != null && cursor.moveToFirst()) {
					tableCreateSql = cursor.getString(cursor.getColumnIndex("sql"));
				}
			} catch (Exception e) {
				LogUtils.e(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// 判断数据库中的字段是否与类的字段相符
			// A column is its whole name after "(" or "," and before its type.
			if (tableCreateSql == null || !Pattern.compile("[(,]\\s*" + Pattern.quote(fieldName) + "\\s")
					.matcher(tableCreateSql).find()) {
				fieldList.add(new FieldBean(fieldName, fieldType));
			}
		}
		return fieldList;
	}

	/**
	 * @desc 获取类对象
	 * @param clz
	 * @param cursor
	 * @return
	 * @throws Exception
	 */
	private <T> T toBean(Class clz, Cursor cursor) throws Exception {
		// The class needs a no-argument constructor, and every column must have a field of the
		// same name declared on the class itself, or getDeclaredField throws.
		T t = (T) clz.newInstance();
		// 遍历查询得到的cursor集合
		// cursor.getColumnCount() -- 列，多少列相当于多少个字段
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			// 得到字段的名称
			String fieldName = cursor.getColumnName(i);
			// 通过字段的名称获取Field对象
			Field field = clz.getDeclaredField(fieldName);
			// 获取字段的类型
			Class<?> type = field.getType();
			// 设置打开可访问类型
			field.setAccessible(true);
			// A byte[] field takes the blob; every other value is read as text and parsed, null or
			// empty values leave the field at its default, and types not listed are never set.
			if (type.equals(byte[].class)) {
				field.set(t, cursor.getBlob(i));
				continue;
			}
			String value = cursor.getString(i);
			if (value != null && !value.equals("")) {
				if (type.equals(Byte.class) || type.equals(byte.class)) {
					field.set(t, Byte.parseByte(value));
					continue;
				}
				if (type.equals(Short.class) || type.equals(short.class)) {
					field.set(t, Short.parseShort(value));
					continue;
				}
				if (type.equals(Integer.class) || type.equals(int.class)) {
					field.set(t, Integer.parseInt(value));
					continue;
				}
				if (type.equals(Long.class) || type.equals(long.class)) {
					field.set(t, Long.parseLong(value));
					continue;
				}
				if (type.equals(Float.class) || type.equals(float.class)) {
					field.set(t, Float.parseFloat(value));
					continue;
				}
				if (type.equals(Double.class) || type.equals(double.class)) {
					field.set(t, Double.parseDouble(value));
					continue;
				}
				if (type.equals(Character.class) || type.equals(char.class)) {
					field.set(t, value.charAt(0));
					continue;
				}
				if (type.equals(Boolean.class) || type.equals(boolean.class)) {
					// A boolean is stored as 1 or 0.
					field.set(t, cursor.getInt(i) == 1);
					continue;
				}
				if (type.equals(String.class)) {
					field.set(t, value);
					continue;
				}
			}
		}
		return t;
	}
}
