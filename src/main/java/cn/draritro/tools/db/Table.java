/*
 * Holds one table registered with DBManager: the class whose declared fields define its columns,
 * the create statement built from them, and the name given at registration.
 */
package cn.draritro.tools.db;

/**
 * @desc 数据表定义
 * 
 */
public class Table {
	/**
	 * 表对应的类
	 */
	private Class tableClass;
	/**
	 * 创建表的语句
	 */
	private String sql;
	/**
	 * 注册时的表名
	 */
	private String name;

	public Class getTableClass() {
		return tableClass;
	}

	public void setTableClass(Class tableClass) {
		this.tableClass = tableClass;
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
		return "Table{" + "tableName=" + tableClass + ", sql='" + sql + '\'' + '}';
	}

	public Table(Class tableClass, String sql, String name) {
		this.tableClass = tableClass;
		this.sql = sql;
		this.name = name;
	}
}
