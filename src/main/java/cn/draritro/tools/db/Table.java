package cn.draritro.tools.db;

/**
 * @desc 数据表定义
 * 
 */
public class Table {
	/**
	 * 表名
	 */
	private Class tableName;
	/**
	 * 创建表的语句
	 */
	private String sql;
	/**
	 * 注册时的表名
	 */
	private String name;

	/**
	 * Despite the name, this returns the mapped class; the table's name is getName.
	 */
	public Class getTableName() {
		return tableName;
	}

	public void setTableName(Class tableName) {
		this.tableName = tableName;
	}

	public String getName() {
		return name;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public String toString() {
		return "Table{" + "tableName=" + tableName + ", sql='" + sql + '\'' + '}';
	}

	public Table(Class tableName, String sql, String name) {
		this.tableName = tableName;
		this.sql = sql;
		this.name = name;
	}
}
