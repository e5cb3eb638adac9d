/*
 * Holds an app's id, package name, image URLs, tag id and optional in-memory bitmaps, and writes
 * or reads the text and tag fields through a DataOutputStream and DataInputStream pair. Equality
 * and hash code rest on packageName alone.
 */
package com.obtatec.aora.weather.integral;

import android.graphics.Bitmap;

import com.base.decode.JavaDecode;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class AppIconItem implements IDataCache {
	protected Bitmap icon;
	protected Bitmap screenshot;
	protected String id;
	protected  String icon_url;
	protected String screenshot_url;
	protected String  packageName;
	protected int tagId;
	/**
	 * Clears every reference but keeps tagId; afterwards the item equals no other item.
	 */
	public void release() {
		icon = null;
		screenshot = null;
		packageName = null;
		id = null;
		icon_url = null;
		screenshot_url = null;

	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		// Both branches store the argument, so passing null clears the icon.
		if(icon != null) {
			this.icon = icon;
		} else {
			this.icon = null;
		}
	}
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public Bitmap getScreenshot() {
		return screenshot;
	}
	public void setScreenshot(Bitmap screenshot) {
		this.screenshot = screenshot;
	}
	public String getScreenshot_url() {
		return screenshot_url;
	}
	public void setScreenshot_url(String screenshot_url) {
		this.screenshot_url = screenshot_url;
	}		
	public String getPackageName() {
		return packageName;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality depends only on packageName. An item without one (never set, or cleared by
		// release) equals no item.
		return o instanceof AppIconItem ? packageName != null && packageName
				.equals(((AppIconItem) o).getPackageName())
				: false;
	}

	@Override
	public int hashCode() {
		// Matches equals: items with the same packageName share a hash, and a missing name hashes
		// to 0.
		return packageName != null ? packageName.hashCode() : 0;
	}
	
	
	@Override
	public void saveData(DataOutputStream aCache) {
		try{
			aCache.writeUTF(JavaDecode.toUTF(id));
			aCache.writeUTF(JavaDecode.toUTF(packageName));
			aCache.writeUTF(JavaDecode.toUTF(icon_url));
			aCache.writeUTF(JavaDecode.toUTF(screenshot_url));
			aCache.writeInt(tagId);
		}catch(Exception e){
			// Any exception is printed and swallowed, so a failed write can leave a partial record
			// in the stream.
			e.printStackTrace();
		}
	}
	
	@Override
	public void loadData(DataInputStream aCache) {
		try{
			id = aCache.readUTF();
			packageName = aCache.readUTF();
			icon_url = aCache.readUTF();
			screenshot_url = aCache.readUTF();
			tagId = aCache.readInt();
		}catch(Exception e){
			// A failed read leaves the fields not yet reached at their previous values.
			e.printStackTrace();
		}
	}
	

}
