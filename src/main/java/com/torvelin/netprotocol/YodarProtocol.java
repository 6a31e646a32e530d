/*
 * Converts Yodar background-music replies into listener callbacks, and builds outgoing control
 * packets. resolve decodes a GBK payload into a new Yodar keyed by deviceid, gateway and channel,
 * fills the one field its command byte selects, and notifies the listener. Directory/song entries
 * and full query replies branch to their own parsers. Each outgoing method maps to one command
 * code and goes through a control overload, which adds the client identifiers from the shared
 * ClientBLLCore. Replies reuse the outgoing codes, so query's 0x21 returns through
 * resolveYodarQuery.
 */
package com.torvelin.netprotocol;

import android.util.Log;

import com.torvelin.bean.Yodar;
import com.torvelin.clientbll.ClientBLLCore;
import com.torvelin.interfaces.YodarListener;
import com.torvelin.util.UtilJson;

public class YodarProtocol
{
	private static final String tag = "YodarProtocol";
	/**
	 * Supplies the command id, gateway number and client number stamped into every outgoing
	 * packet; it must be non-null before any builder method runs.
	 */
	private ClientBLLCore clientCore = null;
	/**
	 * Receives every decoded reply; while it is null, replies are logged and dropped unparsed.
	 */
	private YodarListener mYodarListener = null;

	public YodarProtocol(ClientBLLCore clientCore)
	{
		this.clientCore = clientCore;
	}

	public void setYodarListener(YodarListener listener)
	{
		mYodarListener = listener;
	}

	/**
	 * 解析命令
	 * 
	 * @param cmd
	 * @param json
	 */
	public void resolve(byte cmd, byte[] json)
	{
		Log.e(tag, "接收到悠达背景音乐状态返回");
		if (mYodarListener == null)
		{
			Log.e(tag, "mYodarListener == null");
		}
		else
		{
			// The instance getters fall back to 0 for a missing number and null for a missing
			// string, so a reply without deviceid yields id 0.
			UtilJson utilJson = new UtilJson(json, "GBK");
			Yodar yodar = new Yodar();
			yodar.setId(utilJson.getIntValue("deviceid"));
			yodar.setGateway(utilJson.getStrValue("gateway"));
			yodar.setChannel(utilJson.getIntValue("channel"));
			// Each case sets only the field its reply carries. A code with no case here, such as
			// 0x06 or 0x20, still reaches the listener with just id, gateway and channel.
			switch (cmd)
			{
			// Power replies carry no value: 0x01 is recorded as on (1) and 0x02 as off (0).
			case 0x01:
			{
				yodar.setOnOff(1);
				break;
			}
			case 0x02:
			{
				yodar.setOnOff(0);
				break;
			}
			case 0x03:
			{
				yodar.setSoundSource(utilJson.getIntValue("soundSource"));
				break;
			}
			case 0x04:
			{
				yodar.setVolume(utilJson.getIntValue("voice"));
				break;
			}
			case 0x05:
			{
				// FM replies (0x05) end here with no callback.
				return;
			}
			case 0x10:
			{
				yodar.setPlayStatus(utilJson.getIntValue("playStatus"));
				break;
			}
			case 0x11:
			{
				yodar.setMuteStatus(utilJson.getIntValue("voiceStatus"));
				break;
			}
			// There is no break, so 0x12 falls through into 0x16; both go to resolveYodarGetDir,
			// which tells them apart by cmd.
			case 0x12:
			{
				// 进入目录
			}
			case 0x16:
			{
				// 切换目录
				resolveYodarGetDir(cmd, json);
				return;
			}
			case 0x22:
			{
				yodar.setPlayingAlumName(utilJson.getStrValue("album"));
				break;
			}
			case 0x23:
			{
				yodar.setPlayingSongName(utilJson.getStrValue("song"));
				break;
			}
			case 0x24:
			{
				yodar.setYodarStatus(utilJson.getIntValue("status"));
				break;
			}
			case 0x26:
			{
				yodar.setPlayingSongName(utilJson.getStrValue("song"));
				break;
			}
			// A query reply carries the whole state and is parsed separately; returning keeps this
			// partial Yodar from also being sent.
			case 0x21:
			{
				resolveYodarQuery(cmd , json);
				return;
			}
			}
			mYodarListener.onYodarStatus(yodar, cmd);
		}
	}

	/**
	 * For cmd 0x12 this reads directoryNO and directory; for any other code it reads songNO and
	 * song, so a 0x16 reply with songNO 3 gives song number 3. Any nonzero isNULL, e.g. 1, sets
	 * the flag passed to the listener; a missing isNULL reads as 0, i.e. false.
	 */
	private void resolveYodarGetDir(byte cmd, byte[] json)
	{
		if (mYodarListener == null)
		{
			Log.e(tag, "mYodarListener == null");
		}
		else
		{
			UtilJson utilJson = new UtilJson(json, "GBK");
			int temp = utilJson.getIntValue("isNULL");
			boolean isNull = false;
			if (temp != 0)
			{
				isNull = true;
			}
			Yodar yodar = new Yodar();
			yodar.setId(utilJson.getIntValue("deviceid"));
			yodar.setGateway(utilJson.getStrValue("gateway"));
			yodar.setChannel(utilJson.getIntValue("channel"));
			if (cmd == 0x12)
			{
				yodar.setDirectoryNo(utilJson.getIntValue("directoryNO"));
				yodar.setDirectoryName(utilJson.getStrValue("directory"));
				Log.e(getClass().getSimpleName(), String.format(
						"目录: index=%d, name=%s", yodar.getDirectoryNo(),
						yodar.getDirectoryName()));
			}
			else
			{
				yodar.setSongNo(utilJson.getIntValue("songNO"));
				yodar.setSongName(utilJson.getStrValue("song"));
				Log.e(getClass().getSimpleName(),
						String.format("歌曲: index=%d, name=%s",
								yodar.getSongNo(), yodar.getSongName()));
			}
			mYodarListener.onYodarGetDirOrSong(yodar, isNull, cmd);
		}
	}

	private void resolveYodarQuery(byte cmd, byte[] json)
	{
		if (mYodarListener == null)
		{
			Log.e(tag, "mYodarListener == null");
		}
		else
		{
			// This constructor decodes as UTF-8, unlike the GBK used by the other two parsers.
			UtilJson utilJson = new UtilJson(json);
			Yodar yodar = new Yodar();
			yodar.setId(utilJson.getIntValue("deviceid"));
			yodar.setGateway(utilJson.getStrValue("gateway"));
			yodar.setChannel(utilJson.getIntValue("channel"));
			yodar.setOnOff(utilJson.getIntValue("onoff"));
			yodar.setPlayStatus(utilJson.getIntValue("playStatus"));
			yodar.setMuteStatus(utilJson.getIntValue("voiceStatus"));
			yodar.setLoopType(utilJson.getIntValue("loopType"));
			yodar.setPlayOrder(utilJson.getIntValue("playOrder"));
			yodar.setVolume(utilJson.getIntValue("voice"));
			yodar.setLowVoice(utilJson.getIntValue("lowVoice"));
			yodar.setHighVoice(utilJson.getIntValue("highVoice"));
			yodar.setSoundSource(utilJson.getIntValue("soundSource"));
			yodar.setOpenTiming(utilJson.getStrValue("openTiming"));
			yodar.setCloseTiming(utilJson.getStrValue("closeTiming"));
			// This uses the same callback as single-field updates, so the listener recognises a
			// full snapshot by cmd 0x21.
			mYodarListener.onYodarStatus(yodar, cmd);
		}
	}

	/**
	 * The JSON holds deviceid, channel, whatever getCommandID returns at this call, and the
	 * gateway and client numbers. Command.Create wraps it, and its two leading bytes are the same
	 * for every command here. The int cmd is narrowed to a byte; every code used here is at most
	 * 0x25, so the narrowing changes none of them.
	 */
	private byte[] control(Yodar yodar, int cmd)
	{
		String[] key =
		{ "deviceid", "channel", "id", "gateway", "client" };
		Object[] value =
		{ yodar.getId(), yodar.getChannel(), clientCore.getCommandID(),
				clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create((byte) 16, (byte) 20,
				(byte) cmd, json);
	}
	
	/**
	 * @param yodar
	 * @param cmd cmd，命令字
	 * @param paramName 参数名
	 * @param paramValue 参数值
	 * @return byte[]
	 */
	private byte[] control(Yodar yodar, int cmd, String  paramName , Object paramValue)
	{
		// The key and value arrays must stay the same length, or getJsonFromArray returns an empty
		// string. The extra parameter is put third, between channel and id.
		String[] key =
		{ "deviceid", "channel", paramName, "id", "gateway", "client" };
		Object[] value =
		{ yodar.getId(), yodar.getChannel(), paramValue, clientCore.getCommandID(),
				clientCore.gatewayNO, clientCore.clientNO };
		String json = UtilJson.getJsonFromArray(key, value);
		return Command.Create((byte) 16, (byte) 20,
				(byte) cmd, json);
	}
	

	/**
	 * 开
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] open(Yodar yodar)
	{
		return control(yodar, 0x01);
	}

	/**
	 * 关
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] close(Yodar yodar)
	{
		return control(yodar, 0x02);
	}

	/**
	 * 音源切换
	 * 
	 * @param yodar
	 * @param source
	 * @return
	 */
	public byte[] source(Yodar yodar, int source)
	{
		return control(yodar, 0x03, "soundSource", source );
	}

	/**
	 * 音量设置
	 * 
	 * @param yodar
	 * @param volume
	 * @return
	 */
	public byte[] volume(Yodar yodar, int volume)
	{
		return control(yodar, 0x04, "voice", Integer.valueOf(volume) );
	}

	/**
	 * FM设置
	 * 
	 * @param yodar
	 * @param frequency
	 * @return
	 */
	public byte[] FM(Yodar yodar, int frequency)
	{
		// resolve ignores the reply to this code, so no callback follows.
		return control(yodar, 0x05, "frequency", Integer.valueOf(frequency) );
	}

	/**
	 * 上一首
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] preSong(Yodar yodar)
	{
		return control(yodar, 0x06);
	}

	/**
	 * 下一首
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] nextSong(Yodar yodar)
	{
		return control(yodar, 0x07);
	}

	/**
	 * 上一张专辑
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] preAlbum(Yodar yodar)
	{
		return control(yodar, 0x08);
	}

	/**
	 * 下一张专辑
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] nextAlbum(Yodar yodar)
	{
		return control(yodar, 0x09);
	}

	/**
	 * 音乐播放暂停开关
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] playPause(Yodar yodar)
	{
		return control(yodar, 0x10);
	}

	/**
	 * 静音开关
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] muteSwitch(Yodar yodar)
	{
		return control(yodar, 0x11);
	}

	/**
	 * 进入目录
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] getDirectorys(Yodar yodar)
	{
		// The reply comes back as 0x12 and is parsed as a directory entry.
		return control(yodar, 0x12);
	}

	/**
	 * 上一页目录
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] getDirectorys_prePage(Yodar yodar)
	{
		return control(yodar, 0x13);
	}

	/**
	 * 下一页目录
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] getDirectorys_nextPage(Yodar yodar)
	{
		return control(yodar, 0x14);
	}

	/**
	 * 退出目录
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] exitDirectorys(Yodar yodar)
	{
		return control(yodar, 0x15);
	}

	/**
	 * 切换目录
	 * 
	 * @param yodar
	 * @param index
	 * @return
	 */
	public byte[] selectDirectory(Yodar yodar, int index )
	{
		// The 0x16 reply is parsed as a song entry (songNO, song), not as a directory.
		return control(yodar, 0x16, "index", index );
	}

	/**
	 * 上一页歌曲
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] getSongs_prePage(Yodar yodar)
	{
		return control(yodar, 0x17);
	}

	/**
	 * 下一页歌曲
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] getSongs_nextPage(Yodar yodar)
	{
		return control(yodar, 0x18);
	}

	/**
	 * 返回目录
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] backToDirectorys(Yodar yodar)
	{
		return control(yodar, 0x19);
	}

	/**
	 * 选择歌曲
	 * 
	 * @param yodar
	 * @param index
	 * @return
	 */
	public byte[] selectSong(Yodar yodar, int index)
	{
		// resolve has no case for 0x20, so the reply carries only id, gateway and channel.
		return control(yodar, 0x20, "index", index );
	}

	/**
	 * 查询
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] query(Yodar yodar)
	{
		return control(yodar, 0x21);
	}

	/**
	 * 返回歌曲列表
	 * 
	 * @param yodar
	 * @return
	 */
	public byte[] backToSongList(Yodar yodar)
	{
		return control(yodar, 0x25);
	}
}
