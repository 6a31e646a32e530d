/*
 * Sends commands to a background-music device and folds the device's status replies into the
 * device objects held by ClientBLLCore. Each command method asks mYodarProtocol to build a byte
 * frame for the given bean and hands it to mController.send; it returns nothing and does not wait
 * for a reply. The constructor registers this object as clientPro's YodarListener, so parsed
 * replies arrive at onYodarStatus or onYodarGetDirOrSong. Those callbacks look up the stored
 * device by the bean's id, copy the fields named by cmd2 onto it, and pass the stored object on to
 * the listener set through setListener.
 */
package com.torvelin.clientbll;

import android.util.Log;

import com.torvelin.bean.DeviceStatus;
import com.torvelin.bean.Yodar;
import com.torvelin.interfaces.YodarListener;

public class YodarControl implements YodarListener {
	private static final String tag = "YodarControl";

	/**
	 * Supplies both the protocol builder used to encode commands and the controller used to send
	 * them, plus the device lookup used by the callbacks.
	 */
	private ClientBLLCore mClientBLLCore;

	public YodarControl(ClientBLLCore clientBLLCore) {
		mClientBLLCore = clientBLLCore;
		// Registration happens at construction, so replies can arrive before setListener is
		// called; those still update the stored device but are not forwarded.
		mClientBLLCore.clientPro.setYodarListener(this);

	}

	// 打开
	public void open(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.open(bean);
		mClientBLLCore.mController.send(data);
	}

	// 关闭
	public void close(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.close(bean);
		mClientBLLCore.mController.send(data);

	}

	// 选择音源
	public void source(Yodar bean, int source) {
		// The source value goes into the frame unchanged; no range check is made here.
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.source(bean, source);
		mClientBLLCore.mController.send(data);

	}

	// 音量调节
	public void volume(Yodar bean, int volume) {
		// The volume value is passed through unchecked, so any clamping has to happen in the
		// protocol builder or the caller.
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.volume(bean, volume);
		mClientBLLCore.mController.send(data);

	}

	// FM频率
	public void FM(Yodar bean, int FMrate) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.FM(bean, FMrate);
		mClientBLLCore.mController.send(data);

	}

	// 上一首
	public void preSong(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.preSong(bean);
		mClientBLLCore.mController.send(data);

	}

	// 下一首
	public void nextSong(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.nextSong(bean);
		mClientBLLCore.mController.send(data);

	}

	// 上一张
	public void preAlbum(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.preAlbum(bean);
		mClientBLLCore.mController.send(data);

	}

	// 下一张
	public void nextAlbum(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.nextAlbum(bean);
		mClientBLLCore.mController.send(data);

	}

	// 播放/暂停
	public void playPause(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.playPause(bean);
		mClientBLLCore.mController.send(data);

	}

	// 喇叭开关
	public void muteSwitch(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.muteSwitch(bean);
		mClientBLLCore.mController.send(data);

	}

	// 获取目录
	public void getDirectorys(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.getDirectorys(bean);
		mClientBLLCore.mController.send(data);

	}

	// 上一页
	public void getDirectorys_prePage(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.getDirectorys_prePage(bean);
		mClientBLLCore.mController.send(data);

	}

	// 下一页
	public void getDirectorys_nextPage(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.getDirectorys_nextPage(bean);
		mClientBLLCore.mController.send(data);

	}

	// 退出目录返回上一层
	public void exitDirectorys(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.exitDirectorys(bean);
		mClientBLLCore.mController.send(data);

	}

	// 选择目录
	public void selectDirectory(Yodar bean, int choiceNo) {
		// choiceNo is passed through as given; its meaning depends on the directory page last
		// fetched.
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.selectDirectory(bean, choiceNo);
		mClientBLLCore.mController.send(data);

	}

	// 上一页
	public void getSongs_prePage(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.getSongs_prePage(bean);
		mClientBLLCore.mController.send(data);

	}

	// 下一页
	public void getSongs_nextPage(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.getSongs_nextPage(bean);
		mClientBLLCore.mController.send(data);

	}

	// 退出歌曲列表返回到目录
	public void backToDirectorys(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.backToDirectorys(bean);
		mClientBLLCore.mController.send(data);

	}

	// 选择歌曲
	public void selectSong(Yodar bean, int choiceNo) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.selectSong(bean, choiceNo);
		mClientBLLCore.mController.send(data);

	}

	// 查询
	public void query(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.query(bean);
		mClientBLLCore.mController.send(data);

	}

	// 返回到歌曲列表
	public void backToSongList(Yodar bean) {
		byte[] data = mClientBLLCore.clientPro.mYodarProtocol.backToSongList(bean);
		mClientBLLCore.mController.send(data);

	}

	/**
	 * Stays null until setListener is called; both callbacks test it before forwarding.
	 */
	private YodarListener mListener;

	public void setListener(YodarListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onYodarStatus(Yodar bean, byte cmd2) {
		// bean is the freshly parsed reply, not the stored device; changes are written onto the
		// stored object so that other holders of it see the new state.
		Object obj = mClientBLLCore.findDeviceEx(bean.getId());
		if (obj == null) {
			Log.w(tag, "未识别的设备ID：" + bean.getId());
			return;
		}
		// An id that belongs to some other device type is logged and dropped rather than cast.
		if (!(obj instanceof Yodar)) {
			Log.w(tag, "此设备不是悠达背景音乐：" + bean.getId());
			return;
		}
		Yodar yodar = (Yodar) obj;
		switch (cmd2) {
		// Open and close share one path: onOff equal to 1 gives Open, and any other value, such as
		// 0, gives Close.
		case 1:// 0x01打开
		case 2:// 0x02关闭
			yodar.setOnOff(bean.getOnOff());
			yodar.setStatus(bean.getOnOff() == 1 ? DeviceStatus.Open : DeviceStatus.Close);
			// Of all the cases, only open and close trigger the controller's state-change
			// handling.
			mClientBLLCore.mController.DeviceStateChangedHandle(yodar);
			break;
		// Returning here skips the listener call at the end of the method.
		case 5:// 直接返回，不通知监听器
			return;
		case 3:// 03选择音源
			yodar.setSoundSource(bean.getSoundSource());
			break;
		case 4:// 04音量调节
			yodar.setVolume(bean.getVolume());
			break;
		// 0x21 is the full status report, so it overwrites the whole set of play, volume, tone,
		// source and timing fields at once.
		case 33:// 0x21
			yodar.setOnOff(bean.getOnOff());
			yodar.setChannel(bean.getChannel());
			yodar.setPlayStatus(bean.getPlayStatus());
			yodar.setMuteStatus(bean.getMuteStatus());
			yodar.setLoopType(bean.getLoopType());
			yodar.setPlayOrder(bean.getPlayOrder());
			yodar.setVolume(bean.getVolume());
			yodar.setLowVoice(bean.getLowVoice());
			yodar.setHighVoice(bean.getHighVoice());
			yodar.setSoundSource(bean.getSoundSource());
			yodar.setOpenTiming(bean.getOpenTiming());
			yodar.setCloseTiming(bean.getCloseTiming());
			break;
		case 34:
			yodar.setPlayingAlumName(bean.getPlayingAlumName());
			break;
		case 35:
			yodar.setPlayingSongName(bean.getPlayingSongName());
			break;
		case 38:
			yodar.setPlayingSongName(bean.getPlayingSongName());
			break;
		case 36:
			yodar.setYodarStatus(bean.getYodarStatus());
			break;
		case 17:// 0x11喇叭开关
			yodar.setMuteStatus(bean.getMuteStatus());
			break;
		case 16:// 0x10播放/暂停
			yodar.setPlayStatus(bean.getPlayStatus());
			break;
		}
		// A cmd2 matching no case changes nothing on the device but still reaches the listener.
		if (mListener != null)
			mListener.onYodarStatus(yodar, cmd2);
	}

	@Override
	public void onYodarGetDirOrSong(Yodar bean, boolean nextPageMark, byte cmd2) {
		Object obj = mClientBLLCore.findDeviceEx(bean.getId());
		if (obj == null) {
			Log.w(tag, "未识别的设备ID：" + bean.getId());
			return;
		}
		if (!(obj instanceof Yodar)) {
			Log.w(tag, "此设备不是悠达背景音乐：" + bean.getId());
			return;
		}
		Yodar yodar = (Yodar) obj;
		// Value 18 marks a directory entry; any other value is treated as a song entry.
		if (cmd2 == 18) {// 目录信息
			yodar.setDirectoryNo(bean.getDirectoryNo());
			yodar.setDirectoryName(bean.getDirectoryName());
		} else {// 歌曲信息
			yodar.setSongNo(bean.getSongNo());
			yodar.setSongName(bean.getSongName());
		}
		// nextPageMark is not stored on the device; it is only passed on to the listener.
		if (mListener != null)
			mListener.onYodarGetDirOrSong(yodar, nextPageMark, cmd2);

	}
}
