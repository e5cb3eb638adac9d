/*
 * Describes one market app entry, extending AppInfoItem with listing, source and score fields. It
 * has two serial forms. The Parcel form is written by writeToParcel and read by CREATOR. The
 * stream form is written by saveData and read by loadData for IDataCache. In each pair, reader and
 * writer must list fields in the same order, because neither form carries field names. copySelf
 * builds a copy by writing the stream form into memory and reading it back. Booleans are stored as
 * the strings "true"/"false" in both forms.
 */
package com.obtatec.aora.weather.integral;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.base.decode.JavaDecode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GoAppItem extends AppInfoItem implements Parcelable, IDataCache {

	/**
	 * adPos, action, subjectId, isItemUpdate, permission and isAddBatch are written by neither
	 * writeToParcel nor saveData. Unparcelled items and copySelf results therefore carry their
	 * defaults.
	 */
	protected int adPos;

	protected int action;

	/**
	 * Defaults to "0", which is also what copies and unparcelled items get.
	 */
	protected String subjectId = "0";

	private boolean isItemUpdate;

	private String source;

	private String sourceId;

	private String permission;

	/**
	 * Starts true, so a copy comes back true even if the source was set false.
	 */
	private boolean isAddBatch = true;

	private int cornerFlag;

	private int searchProvider;

	private String appDescribe;

	/**
	 * Written last in both serial forms, so it is read last as well.
	 */
	protected int integral;

	private String softTitle;
	private String softText;

	public GoAppItem() {
	}

	public GoAppItem(String id) {
		this.id = id;
	}

	/**
	 * Serialises this item with saveData and reads it into a new instance with loadData. The icon
	 * is not in the stream form, so the copy has a null icon. Any exception is printed, and the
	 * result is whatever was built: null if the failure came before the new instance was created,
	 * otherwise a partly filled item.
	 */
	public GoAppItem copySelf() {
		GoAppItem appItem = null;
		ByteArrayOutputStream byteaos = null;
		DataOutputStream os = null;
		ByteArrayInputStream is = null;
		DataInputStream dis = null;
		try {
			byteaos = new ByteArrayOutputStream();
			os = new DataOutputStream(byteaos);
			saveData(os);
			appItem = new GoAppItem();
			is = new ByteArrayInputStream(byteaos.toByteArray());
			dis = new DataInputStream(is);
			// skip the class name written by saveData
			dis.readUTF();
			// loadData expects the stream to start after the class name, which is why the name was
			// read first.
			appItem.loadData(dis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return appItem;
	}

	@SuppressWarnings("static-access")
	public GoAppItem(String appId_, String packageName_, String developer_,
			Bitmap icon_, String favoritesTime_, boolean check_) {
		this.id = appId_;
		this.packageName = packageName_;
		this.developerInc = developer_;
		this.icon = icon_;
		this.favoritesTime = favoritesTime_;
		this.check = check_;
	}

	@SuppressWarnings("static-access")
	public GoAppItem(String appId_, String newId_, String packageName_,
			String appVersion_, String newVersionName_, String developer_,
			Boolean pay_, boolean update_state, String updateInfo) {
		this.id = appId_;
		this.newId = newId_;
		this.packageName = packageName_;
		this.appVersion = appVersion_;
		this.newVersionName = newVersionName_;
		this.developerInc = developer_;
		this.isPay = pay_;
		this.updated = update_state;
		this.updateInfo = updateInfo;
	}

	public GoAppItem(Bitmap icon) {
		this.icon = icon;
	}

	public GoAppItem(String id_, Bitmap icon, String developerInc_,
			String appName_, String version_, boolean isPay_, String appPay_) {
		this.id = id_;
		this.icon = icon;
		this.developerInc = developerInc_;
		this.appName = appName_;
		this.appVersion = version_;
		this.isPay = isPay_;
		this.appPay = appPay_;
	}

	public GoAppItem(String id_, Bitmap icon, String developerInc_,
			String appName_, String version_, boolean isPay_, String appPay_,
			int appVersionCode_) {
		this.id = id_;
		this.icon = icon;
		this.developerInc = developerInc_;
		this.appName = appName_;
		this.appVersion = version_;
		this.isPay = isPay_;
		this.appPay = appPay_;
		this.appVersionCode = appVersionCode_;
	}

	public GoAppItem(String id_, Bitmap icon, String developerInc_,
			String appName_, int appStars_, int commentsNumber_,
			boolean isPay_, String appPay_) {
		this.id = id_;
		this.icon = icon;
		this.developerInc = developerInc_;
		this.appName = appName_;
		this.appStars = appStars_;
		this.commentsNumber = commentsNumber_;
		this.isPay = isPay_;
		this.appPay = appPay_;

	}

	/**
	 * The most complete constructor; fields it does not name, such as tradeNo, downloadUrl or
	 * source, keep their defaults.
	 */
	public GoAppItem(String id, String appName_, int appStars_, String appPay_,
			boolean isPay_, String appDescribe_, String appPromulgateTime_,
			Bitmap icon, String developerInc_, String developerEmail_,
			String developerUrl_, String downloadNumber_, String appVersion_,
			int appSize_, int commentsNumber_, int myCommentsStars_,
			String myCommentContent_, boolean isInstall_, String packageName_,
			String last, boolean updated, boolean isFavorites,
			String preferencesTime, boolean preferencesState) {
		this.id = id;
		this.appName = appName_;
		this.appStars = appStars_;
		this.appPay = appPay_;
		this.isPay = isPay_;
		this.appDescribe = appDescribe_;
		this.appPromulgateTime = appPromulgateTime_;
		this.icon = icon;
		this.developerInc = developerInc_;
		this.developerEmail = developerEmail_;
		this.developerUrl = developerUrl_;
		this.downloadNumber = downloadNumber_;
		this.appVersion = appVersion_;
		this.appSize = appSize_;
		this.commentsNumber = commentsNumber_;
		this.myCommentStars = myCommentsStars_;
		this.myCommentContent = myCommentContent_;
		this.isInstall = isInstall_;
		this.packageName = packageName_;
		this.last = last;
		this.updated = updated;
		this.isFavorites = isFavorites;
		this.preferencesTime = preferencesTime;
		this.preferencesState = preferencesState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them. A field added to one method
	 * has to be added at the same position in the other, or every later field is read from the
	 * wrong slot.
	 */
	public static final Parcelable.Creator<GoAppItem> CREATOR = new Creator<GoAppItem>() {

		@Override
		public GoAppItem createFromParcel(Parcel source) {
			GoAppItem appItem = new GoAppItem();
			appItem.tradeNo = source.readInt();
			appItem.id = source.readString();
			appItem.appName = source.readString();
			appItem.appStars = source.readFloat();
			appItem.appPay = source.readString();

			// isPay is compared case-insensitively. The other booleans use "true".equals, so any
			// other string, including null, gives false.
			if (source.readString().equalsIgnoreCase("true")) {
				appItem.isPay = true;
			} else {
				appItem.isPay = false;
			}

			appItem.appDescribe = source.readString();
			appItem.appPromulgateTime = source.readString();
			// Pairs with writeValue(icon) in writeToParcel, so the bitmap travels inside the
			// parcel, unlike the stream form.
			appItem.icon = (Bitmap) source.readValue(Bitmap.class
					.getClassLoader());
			appItem.developerInc = source.readString();
			appItem.developerEmail = source.readString();
			appItem.developerUrl = source.readString();
			appItem.downloadNumber = source.readString();
			appItem.appVersion = source.readString();
			appItem.appSize = source.readInt();
			appItem.commentsNumber = source.readInt();
			appItem.myCommentStars = source.readFloat();

			String isInstall = source.readString();
			if ("true".equals(isInstall)) {
				appItem.isInstall = true;
			} else {
				appItem.isInstall = false;
			}
			appItem.packageName = source.readString();
			appItem.myCommentContent = source.readString();
			appItem.last = source.readString();

			String updateState = source.readString();
			if ("true".equals(updateState)) {
				appItem.updated = true;
			} else {
				appItem.updated = false;
			}
			String isFavorites = source.readString();
			if ("true".equals(isFavorites)) {
				appItem.isFavorites = true;
			} else {
				appItem.isFavorites = false;
			}
			appItem.history_count = source.readString();
			appItem.preferencesTime = source.readString();
			String preferencesState = source.readString();
			if ("true".equals(preferencesState)) {
				appItem.preferencesState = true;
			} else {
				appItem.preferencesState = false;
			}
			appItem.downloadUrl = source.readString();
			appItem.installApkPath = source.readString();
			String check = source.readString();
			if ("true".equals(check)) {
				appItem.check = true;
			} else {
				appItem.check = false;
			}
			appItem.tagId = source.readInt();
			appItem.source = source.readString();
			appItem.sourceId = source.readString();
			appItem.cornerFlag = source.readInt();
			// Here searchProvider comes before softTitle and softText. saveData and loadData use a
			// different order, which is fine because each pair is read only by its own writer's
			// counterpart.
			appItem.searchProvider = source.readInt();
			appItem.softTitle = source.readString();
			appItem.softText = source.readString();

			appItem.integral = source.readInt();
			
			return appItem;
		}

		@Override
		public GoAppItem[] newArray(int size) {
			return new GoAppItem[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tradeNo);
		dest.writeString(id);
		dest.writeString(appName);
		dest.writeFloat(appStars);
		dest.writeString(appPay);
		dest.writeString(String.valueOf(isPay));
		dest.writeString(appDescribe);
		dest.writeString(appPromulgateTime);
		dest.writeValue(icon);
		dest.writeString(developerInc);
		dest.writeString(developerEmail);
		dest.writeString(developerUrl);
		dest.writeString(downloadNumber);
		dest.writeString(appVersion);
		dest.writeInt(appSize);
		dest.writeInt(commentsNumber);
		dest.writeFloat(myCommentStars);
		dest.writeString(String.valueOf(isInstall));
		dest.writeString(packageName);
		dest.writeString(myCommentContent);
		dest.writeString(last);
		dest.writeString(String.valueOf(updated));
		dest.writeString(String.valueOf(isFavorites));
		dest.writeString(history_count);
		dest.writeString(preferencesTime);
		dest.writeString(String.valueOf(preferencesState));
		dest.writeString(downloadUrl);
		dest.writeString(installApkPath);
		dest.writeString(String.valueOf(check));
		dest.writeInt(tagId);
		dest.writeString(source);
		dest.writeString(sourceId);
		dest.writeInt(cornerFlag);
		dest.writeInt(searchProvider);
		dest.writeString(softTitle);
		dest.writeString(softText);
		dest.writeInt(integral);
	}

	public String getAppDescribe() {
		return appDescribe;
	}

	/**
	 * Null or empty input is ignored and keeps the old value; otherwise every carriage return is
	 * removed, so "a\r\nb" is stored as "a\nb".
	 */
	public void setAppDescribe(String appDescribe) {
		if (!TextUtils.isEmpty(appDescribe)) {
			appDescribe = appDescribe.replaceAll("\\r", "");
			this.appDescribe = appDescribe;
		}
	}

	public boolean isItemUpdate() {
		return isItemUpdate;
	}

	public void setItemUpdate(boolean isItemUpdate) {
		this.isItemUpdate = isItemUpdate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public boolean isAddBatch() {
		return isAddBatch;
	}

	public void setAddBatch(boolean isAddBatch) {
		this.isAddBatch = isAddBatch;
	}

	public int getCornerFlag() {
		return cornerFlag;
	}

	public void setCornerFlag(int cornerFlag) {
		this.cornerFlag = cornerFlag;
	}

	public int getAdPos() {
		return adPos;
	}

	public int getSearchProvider() {
		return searchProvider;
	}

	public void setSearchProvider(int searchProvider) {
		this.searchProvider = searchProvider;
	}

	public void setAdPos(int adPos) {
		this.adPos = adPos;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String id) {
		subjectId = id;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getSoftTitle() {
		return softTitle;
	}

	public void setSoftTitle(String softTitle) {
		this.softTitle = softTitle;
	}

	public String getSoftText() {
		return softText;
	}

	public void setSoftText(String softText) {
		this.softText = softText;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	@Override
	public void saveData(DataOutputStream aCache) {
		try {
			aCache.writeUTF(getClass().getName());
			aCache.writeInt(tradeNo);
			aCache.writeUTF(JavaDecode.toUTF(id));
			aCache.writeUTF(JavaDecode.toUTF(appName));
			aCache.writeFloat(appStars);
			aCache.writeUTF(JavaDecode.toUTF(appPay));
			aCache.writeUTF(String.valueOf(isPay));
			aCache.writeUTF(JavaDecode.toUTF(appDescribe));
			aCache.writeUTF(JavaDecode.toUTF(appPromulgateTime));
			aCache.writeUTF(JavaDecode.toUTF(developerInc));
			aCache.writeUTF(JavaDecode.toUTF(developerEmail));
			aCache.writeUTF(JavaDecode.toUTF(developerUrl));
			aCache.writeUTF(JavaDecode.toUTF(downloadNumber));
			aCache.writeUTF(JavaDecode.toUTF(appVersion));
			aCache.writeInt(appSize);
			aCache.writeInt(commentsNumber);
			aCache.writeFloat(myCommentStars);
			aCache.writeUTF(String.valueOf(isInstall));
			aCache.writeUTF(JavaDecode.toUTF(packageName));
			aCache.writeUTF(JavaDecode.toUTF(myCommentContent));
			aCache.writeUTF(JavaDecode.toUTF(last));
			aCache.writeUTF(String.valueOf(updated));
			aCache.writeUTF(String.valueOf(isFavorites));
			aCache.writeUTF(JavaDecode.toUTF(history_count));
			aCache.writeUTF(JavaDecode.toUTF(preferencesTime));
			aCache.writeUTF(String.valueOf(preferencesState));
			aCache.writeUTF(JavaDecode.toUTF(downloadUrl));
			aCache.writeUTF(JavaDecode.toUTF(installApkPath));
			aCache.writeUTF(String.valueOf(check));
			aCache.writeInt(tagId);
			aCache.writeUTF(JavaDecode.toUTF(source));
			aCache.writeUTF(JavaDecode.toUTF(sourceId));
			aCache.writeInt(cornerFlag);
			// softTitle and softText precede searchProvider here, opposite to the Parcel form;
			// loadData mirrors this order.
			aCache.writeUTF(JavaDecode.toUTF(softTitle));
			aCache.writeUTF(JavaDecode.toUTF(softText));
			aCache.writeInt(searchProvider);
			aCache.writeInt(integral);
		} catch (Exception e) {
			GoLogUtil.e(e.fillInStackTrace().toString());
		}
	}

	@Override
	public void loadData(DataInputStream aCache) {
		try {
			tradeNo = aCache.readInt();
			id = aCache.readUTF();
			appName = aCache.readUTF();
			appStars = aCache.readFloat();
			appPay = aCache.readUTF();

			if (aCache.readUTF().equalsIgnoreCase("true")) {
				isPay = true;
			} else {
				isPay = false;
			}

			appDescribe = aCache.readUTF();
			appPromulgateTime = aCache.readUTF();
			developerInc = aCache.readUTF();
			developerEmail = aCache.readUTF();
			developerUrl = aCache.readUTF();
			downloadNumber = aCache.readUTF();
			appVersion = aCache.readUTF();
			appSize = aCache.readInt();
			commentsNumber = aCache.readInt();
			myCommentStars = aCache.readFloat();

			String isInstall1 = aCache.readUTF();
			if ("true".equals(isInstall1)) {
				isInstall = true;
			} else {
				isInstall = false;
			}
			packageName = aCache.readUTF();
			myCommentContent = aCache.readUTF();
			last = aCache.readUTF();

			String updateState = aCache.readUTF();
			if ("true".equals(updateState)) {
				updated = true;
			} else {
				updated = false;
			}
			String isFavorites1 = aCache.readUTF();
			if ("true".equals(isFavorites1)) {
				isFavorites = true;
			} else {
				isFavorites = false;
			}
			history_count = aCache.readUTF();
			preferencesTime = aCache.readUTF();
			String preferencesState1 = aCache.readUTF();
			if ("true".equals(preferencesState1)) {
				preferencesState = true;
			} else {
				preferencesState = false;
			}
			downloadUrl = aCache.readUTF();
			installApkPath = aCache.readUTF();
			String check1 = aCache.readUTF();
			if ("true".equals(check1)) {
				check = true;
			} else {
				check = false;
			}
			tagId = aCache.readInt();
			source = aCache.readUTF();
			sourceId = aCache.readUTF();
			cornerFlag = aCache.readInt();
			softTitle = aCache.readUTF();
			softText = aCache.readUTF();
			searchProvider = aCache.readInt();
			integral = aCache.readInt();
		} catch (Exception e) {
			GoLogUtil.e(e.fillInStackTrace().toString());
		}
	}

}
