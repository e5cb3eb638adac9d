package com.base.datacollect;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataCollect_POST implements IDataCollect {
	private List<AbsDataCollectFormat> iList;
	protected Context iContext; 

	public BaseDataCollect_POST(Context aContext) { 
		iContext = aContext; 
		iList = new ArrayList<AbsDataCollectFormat>();
	}

	public void addCollectData(AbsDataCollectFormat aData) {
		// A format already in the list, compared by equals, keeps its position.
		if (iList.contains(aData)) {
			iList.set(iList.indexOf(aData), aData);
		} else {
			iList.add(aData);
		}
	}

	public void removeCollectData(AbsDataCollectFormat aData) {
		iList.remove(aData);
	}

	public void clear() {
		iList.clear();
	}

	/**
	 * All formats merge into one flat object, so a shared key keeps the last format's value. Keys
	 * with null values are left out.
	 */
	@Override
	public String getParam() {
		JSONObject json = new JSONObject();
		for (AbsDataCollectFormat data : iList) {
			data.reSetupDate();
			String[] keyList = data.getKeyList();
			for (String key : keyList) {
				try {
					json.put(key, data.getValue(key));
				} catch (JSONException e) {
					e.printStackTrace(); 
				}
			}
		}
		return json.toString();
	}
}
