package com.quareto.oillv.demo.wheelview;

/**
 * Wheel改变监听者接口，监视滚动
 */
public interface OnWheelChangedListener {
	/**
	 * 当前项改变时调用 
	 * @param wheel 车轮被改变
	 * @param oldValue 最后选择的值
	 * @param newValue 当前值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
