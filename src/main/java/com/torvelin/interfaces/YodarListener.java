package com.torvelin.interfaces;

import com.torvelin.bean.Yodar;

/**
 * 背景音乐
 */
public interface YodarListener {

	void onYodarStatus(Yodar yodar, byte cmd2);

	/**
	 * 目录或歌曲列表
	 *
	 * @param isNull 应答中的isNULL标志
	 * @param cmd2   0x12 目录，其他为歌曲
	 */
	void onYodarGetDirOrSong(Yodar yodar, boolean isNull, byte cmd2);

}
