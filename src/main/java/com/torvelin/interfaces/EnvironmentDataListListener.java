package com.torvelin.interfaces;

import com.torvelin.bean.EnvironmentData;

import java.util.ArrayList;

/**
 * 环境数据历史列表
 */
public interface EnvironmentDataListListener {

	/**
	 * @param type 1 温度，2 湿度，3 VOC，4 PM2.5
	 */
	void onEnvironmentDataListCome(ArrayList<EnvironmentData> list, int type);

}
