/*
 * Keeps per-tile expiration and cache times as one-line JSON files under
 * root/sctimecache/tilepath/level/row/col.txt and reads them back. writeTimeCache stores both
 * dates as "ExpiredDate" and "FromDate" text in the yyyy-MM-dd HH:mm:ss pattern. getTimeCache
 * rebuilds a TimeCache from the same path and pattern, so the two must change together.
 */
package com.mellelin.mmap.helper;

import android.content.Context;
import android.util.Log;

import com.mellelin.mmap.commons.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TimeCache {

	/**
	 * Null until getTimeCache sets both fields, and an instance it returns always has both set.
	 */
	private Date _expirationtime = null;
	private Date _cachetime = null;
	
	public Date getExpirationTime (){
		return _expirationtime;
	}
	public Date getCacheTime (){
		return _cachetime;
	}
	
	/**
	 * Returns true after writing, and false when the root path is null or empty or the write
	 * fails. Example: tilepath "vec", level 5, row 12, col 30 goes to root +
	 * /sctimecache/vec/5/12/30.txt.
	 */
	public static boolean writeTimeCache(Context context, String tilepath, int level, int row, int col, Date expirationTime, Date cacheTime)
	{
		String rootPath = Util.getAppRootPath(context.getApplicationInfo().name);
		
		if(rootPath!=null && rootPath.length() > 0) {
			String tPath = rootPath + String.format("/sctimecache/%s/%d/%d/", tilepath, level, row);
			File tFile = new File(tPath);
			if(!tFile.exists())
				tFile.mkdirs();
			
			String filename = tPath + col + ".txt";
			// The pattern keeps seconds in the default time zone, so milliseconds are lost on the
			// round trip. Formatting sits outside the try, so its exceptions reach the caller
			// instead of giving false.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String etime = format.format(expirationTime);
			String ctime = format.format(cacheTime);
			try {
				JSONObject obj = new JSONObject();
				obj.put("ExpiredDate", etime);
				obj.put("FromDate", ctime);
				
				DataOutputStream dos = new DataOutputStream(new FileOutputStream(filename));
				try {
					dos.writeBytes(obj.toString());
				} finally {
					dos.close();
				}
				
				Log.i("writeTimeCache", "tile "+level +","+row +","+col +"........");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Returns null for an unusable root, a missing directory or file, an empty file, or a read or
	 * parse error, so null means there is no cached time.
	 */
	public static TimeCache getTimeCache(Context context, String tilepath, int level, int row, int col)
	{
		String rootPath = Util.getAppRootPath(context.getApplicationInfo().name);
		
		if(rootPath!=null && rootPath.length() > 0) {
			
			TimeCache timecache = new TimeCache();
			
			String tPath = rootPath + String.format("/sctimecache/%s/%d/%d/", tilepath, level, row);
			File tFile = new File(tPath);
			//如果不存在，则返回空
			if(!tFile.exists()){
				Log.i("getTimeCache", String.format("读取时间缓存的目录：%s不存在！", tPath));
				return null;
			}
			
			String filename = tPath + col + ".txt";
			File file = new File(filename);
			//如果不存在，则返回空
			if(!file.exists()){
				Log.i("getTimeCache", String.format("读取时间缓存文件：%s不存在！", filename));
				return null;
			}
			
			try {
				DataInputStream dis = new DataInputStream(new FileInputStream(filename));
				
				String temp = ""; 
				StringBuffer sb = new StringBuffer();  //定义一个字符串缓存，将字符串存放缓存中
				// Lines are joined without separators, which does no harm because writeTimeCache
				// writes the JSON as a single line.
				while((temp = dis.readLine()) != null) {
					sb.append(temp);	               //将字符串添加到缓存中
				}
				String ret = sb.toString();
				dis.close();
				
				//返回空
				if(ret == null || ret.length() == 0)
					return null;
				
				JSONObject jsonobj = new JSONObject(ret.toString());
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				timecache._expirationtime = format.parse(jsonobj.getString("ExpiredDate"));
				timecache._cachetime = format.parse(jsonobj.getString("FromDate"));
				Log.i("getTimeCache", "tile "+level +","+row +","+col +"........");
				return timecache;
			}  catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
