/*
 * Holds a duration in milliseconds, built from a raw count or an HH:mm:ss string. It renders the
 * duration as HH:mm:ss or as a number. The two-date getTimeSpan also overwrites the stored value.
 */
package com.torvelin.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeSpan {
	/**相隔的时间毫秒数*/
	private long timeSpan = 0;
	
	/**
	 * 用这种方式构造时间间隔，传入的时间差一定要毫秒数；计算方式：（天*24*60*60）*1000
	 * @param timeSpan
	 */
	public TimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}
	
	/*根据 HH:mm:ss 格式的字符串构造时间间隔，出错时为0*/
    public TimeSpan(String timeStamp) {
    	if(timeStamp == null || timeStamp.length() == 0){
    		this.timeSpan = 0;
    		return;
    	}
    	try {
    		String[] parts = timeStamp.split(":");
    		int hour = Integer.parseInt(parts[0]);
    		int min = Integer.parseInt(parts[1]);
    		int sec = Integer.parseInt(parts[2]);
    		// Example: "01:30:05" gives (3600+1800+5)*1000 = 5405000 ms. The product is computed
    		// as an int before widening, so only hours up to 596 fit. Fewer than three parts or a
    		// non-number lands in the catch and leaves 0.
    		this.timeSpan = (hour*3600+min*60+sec)*1000;
    	} catch (Exception e) {
    		this.timeSpan = 0;
    		System.out.println("---TimeSpan出错");
		}
    }
    
    /**
     * 以 HH:mm:ss 格式返回
     * @return
     */
    public String getShiFenMiao(){
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss",Locale.CHINA);
		// With UTC, 5405000 ms prints as 01:30:05. HH is the hour of day, so 25 hours prints as
		// 01:00:00.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));// 时长不加时区偏移
    	return formatter.format(this.timeSpan);
    }
    
    
    /**
	 * 获取时间间隔
	 * @param timeBegin
	 * @param timeEnd
	 * @return
	 */
	public long getTimeSpan(Date timeBegin, Date timeEnd){
		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    	Date beginTime = null;
    	Date toTime =  null;
    	try {
			// Round-tripping through the seconds pattern drops milliseconds, so the span is in
			// whole seconds. If parsing fails, the old timeSpan is returned unchanged.
			beginTime = sdf.parse(sdf.format(timeBegin));
			toTime = sdf.parse(sdf.format(timeEnd));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(beginTime!=null && toTime!=null){
			timeSpan = (toTime.getTime() - beginTime.getTime());
		}
		return timeSpan;		
	}
    
    
    
    /**
     * 获取时间间隔
     * @return
     */
    public long getTimeSpan(){
    	return timeSpan;
    }
    
    /**
     * 设置时间间隔
     * @param timeSpan
     */
    public void setTimeSpan(long timeSpan){
    	this.timeSpan = timeSpan;
    }
	
    public String getTimeSpanStr() {
    	return String.valueOf(this.timeSpan);
    }
}
