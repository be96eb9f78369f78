/*
 * Holds the settings and progress of one file download: range positions, completed size, address,
 * total size, timeout and save paths, plus an interrupt flag, a context and a handler.
 */
package com.mireno.wedding.model;

import android.content.Context;
import android.os.Handler;

public class yFileBean{
	public int mStartPos;//开始位置  
    public int mEndPos;  //结束位置  
    public int mCompleteSize; //完成度  
    public String mUrl;  //下载地址  
    public int mFileSize;//文件总长度  
    public int mTimeOut = 30*1000;//默认超时30秒  
    public String mSavePath;//保存文件夹的路径(不包括文件名)
    public String mSaveFullPath;//保存文件的地址
    public boolean isInterrupt = false;
    public Context mContext;
    public Handler mHandler;
    
    
	/**
	 * The text form leaves out the full save path, the interrupt flag, the context and the
	 * handler.
	 */
	@Override
	public String toString() {
		return "yFileBean"+
        		"[ mStartPos:"+mStartPos+" mEndPos:"+mEndPos+" mCompleteSize:"+mCompleteSize+
        		" mUrl:"+mUrl+" mFileSize:"+mFileSize+" mTimeOut:"+mTimeOut+" mSavePath:"+mSavePath+"]";
	} 
}
