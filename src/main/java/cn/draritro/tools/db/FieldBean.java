package cn.draritro.tools.db;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * @desc 数据表的字段名和字段类型
 * 
 */
@Getter
@AllArgsConstructor
public class FieldBean {
	/** 字段名 */
	private String fieldName;
	/** 字段类型 */
	private String fieldType;
}
