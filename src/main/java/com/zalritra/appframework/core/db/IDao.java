package com.zalritra.appframework.core.db;

import java.util.List;

/**
 * 数据库操作接口
 */
public interface IDao<Bean> { 
	/**
	 * 插入Bean数据
	 * 
	 * @param bean
	 * @return > -1表示成功，其他失败
	 */
	long insert(Bean bean);

	/**
	 * 根据业务条件将数据从表中删除
	 * 
	 * @param busynessValue
	 *            数据表中业务id的值
	 * @return 删除的行数
	 */
	int delete(String busynessValue);

	/**
	 * 根据业务条件，更新表中的字段
	 * 
	 * @param bean
	 *            待更新的Bean实体类
	 * @return
	 */
	int update(Bean bean);

	/**
	 * 获取到指定表中所有的数据
	 * 
	 * @return
	 */
	List<Bean> findAll();

	/**
	 * 根据条件从表中获取到Bean数据
	 * @param columns 需要取出的字段
	 * @param whereClause 选择条件
	 * @param whereArgs 选择参数
	 * @param limit 限制条数
	 * @return
	 */
	List<Bean> findByCondition(String[] columns, String whereClause,
			String[] whereArgs, String limit);
}
