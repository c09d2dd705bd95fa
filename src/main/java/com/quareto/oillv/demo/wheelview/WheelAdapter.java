package com.quareto.oillv.demo.wheelview;

/**
 * 车轮适配器的接口。匹配滚轮视图的数据。
 */
public interface WheelAdapter {

	/**
	 * 获取项目数量
	 * @return 物品的编号
	 */
	public int getItemsCount();
	
	/**
	 * 获取项目
	 * @param index 项目的项目编号
	 * @return 项值
	 */
	public String getItem(int index);
	
	/**
	 * 获取项目的最大长度。这是占地面积计算文本项目所需
	 * @return 最大项目长度
	 */
	public int getMaximumLength();
}
