package com.obtatec.aora.weather.integral;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 缓存数据库的接口
 */
public interface IDataCache {
	
	/**
	 * 缓存数据
	 * @param dos for write
	 */
	public void saveData(DataOutputStream dos);
	
	/**
	 * 读取缓存的数据
	 * @param dis for read
	 */
	public void loadData(DataInputStream dis);

}
