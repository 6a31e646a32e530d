package com.torvelin.interfaces;

import com.torvelin.bean.DaJin;

/**
 * 大金空调状态
 */
public interface DaJinContionListener {

	/**
	 * 空调状态
	 */
	void onDaJinStatus(DaJin dajin);

	/**
	 * 空调地址
	 */
	void onDaJinAddr(DaJin dajin);

}
