/*
 * Device subclass holding the state of a Yodar audio unit. It covers power, channel, playback
 * status, loop and order modes, mute, volume, treble and bass, sound source, timer strings, system
 * time, FM count and directory, and song and album names. Every setter stores its argument with no
 * range check, and only getSoundSourceName derives a value. Fields start at zero or null, so a
 * fresh object reports source 0, which reads as AUX1.
 */
package com.torvelin.bean;

public class Yodar extends Device {
    /**
     * Kept as an int rather than a boolean; the class gives its values no meaning.
     */
    private int onOff;//开关状态

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    private int channel; //通道
    private int playStatus;//播放状态

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    /**
     * Loop type and play order are separate fields, so setting one leaves the other as it was.
     */
    private int loopType ;//循环播放类型
    private int muteStatus;//静音状态
    private int playOrder ;//播放顺序
    private int volume;//音量大小

    public int getMuteStatus() {
        return muteStatus;
    }
    public void setMuteStatus(int muteStatus) {
        this.muteStatus = muteStatus;
    }
    public int getLoopType() {
        return loopType;
    }
    public void setLoopType(int loopType) {
        this.loopType = loopType;
    }
    public int getPlayOrder() {
        return playOrder;
    }
    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }
    public int getVolume() {
        return volume;
    }
    public void setVolume(int volume) {
        this.volume = volume;
    }

    private int highVoice ;//高音
    private int lowVoice;//低音
    public int getHighVoice() {
        return highVoice;
    }
    public void setHighVoice(int highVoice) {
        this.highVoice = highVoice;
    }
    public int getLowVoice() {
        return lowVoice;
    }
    public void setLowVoice(int lowVoice) {
        this.lowVoice = lowVoice;
    }

    //声音源：0 AUX1, 1 FM, 2 MP3, 3 AUX2

    private int soundSource;
    public int getSoundSource() {
        return soundSource;
    }

    /**
     * The switch maps each source code to a label: 2 gives MP3 and 3 gives AUX2. Any value outside
     * 0 to 3, such as 7 or -1, falls to the default and returns the unrecognised label instead of
     * throwing.
     */
    public String getSoundSourceName() {
        String name = "";
        switch (soundSource)
        {
            case 0:
                name = "AUX1";
                break;

            case 1:
                name = "FM";
                break;

            case 2:
                name = "MP3";
                break;

            case 3:
                name = "AUX2";
                break;

            default:
                name = "未识别";
                break;
        }
        return name;
    }

    public void setSoundSource(int soundSource) {
        this.soundSource = soundSource;
    }

    /**
     * Timer values are stored as plain strings; no format is parsed or checked here.
     */
    private String openTiming ;//定时开
    private String closeTiming ;//定时关
    public String getOpenTiming() {
        return openTiming;
    }
    public void setOpenTiming(String openTiming) {
        this.openTiming = openTiming;
    }
    public String getCloseTiming() {
        return closeTiming;
    }
    public void setCloseTiming(String closeTiming) {
        this.closeTiming = closeTiming;
    }

    private String systemTime ;//系统时间
    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * The total count and the current directory number are set separately, so nothing keeps
     * directoryNo within radioTotal.
     */
    private int radioTotal;//FM总数
    public int getRadioTotal() {
        return radioTotal;
    }
    public void setRadioTotal(int radioTotal) {
        this.radioTotal = radioTotal;
    }

    private int directoryNo ;//当前FM的目录编号
    public int getDirectoryNo() {
        return directoryNo;
    }

    public void setDirectoryNo(int directoryNo) {
        this.directoryNo = directoryNo;
    }


    private int songNo ;//当前歌曲(第几首)
    public int getSongNo() {
        return songNo;
    }

    public void setSongNo(int songNo) {
        this.songNo = songNo;
    }
    /**
     * directoryName and songName sit beside playingSongName and playingAlumName, and each of the
     * four is set independently.
     */
    private String directoryName ;
    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }


    private String songName ;
    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    private String playingSongName ;
    public String getPlayingSongName() {
        return playingSongName;
    }

    public void setPlayingSongName(String playingSongName) {
        this.playingSongName = playingSongName;
    }

    private String playingAlumName ;
    public String getPlayingAlumName() {
        return playingAlumName;
    }

    public void setPlayingAlumName(String playingAlumName) {
        this.playingAlumName = playingAlumName;
    }

    /**
     * A status code separate from onOff and playStatus; its values are not interpreted in this
     * class.
     */
    private int yodarStatus;
    public int getYodarStatus() {
        return yodarStatus;
    }

    public void setYodarStatus(int yoDarStatus) {
        this.yodarStatus = yoDarStatus;
    }
}
