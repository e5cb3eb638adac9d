/*
 * Binds a list of AdItem objects to list rows. It looks up the layout and view ids by name from
 * the host app's resources once, in the constructor. getView reuses rows through a ViewHolder kept
 * in the view tag, then shows either one big image for type "2" or an icon with name and content.
 * Each image is read from a cache file named after its URL. On a miss the default image is shown
 * and an ImageViewUtil task is started to fetch the real one.
 */
package com.solretix.android.wall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretix.android.adwall.util.AdImage;
import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.ImageViewUtil;
import com.solretix.android.adwall.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;

public class AdListAdapter extends BaseAdapter {
	private int nameViewId;
	private int contentViewId;
	private int primaryIconId;
	private int secondaryIconId;
	private int listItemLayoutId;
	private String packageName;
	private Resources resources;
	/**
	 * The caller's list is stored, not a copy, so changes made to it appear after
	 * notifyDataSetChanged. Every element is cast to AdItem.
	 */
	private ArrayList items;
	private Context context;
	private LayoutInflater inflater;
	public AdListAdapter(Context context, ArrayList items) {
		super();
		if (this.items != null) {
			this.items.clear();
		}
		this.inflater = LayoutInflater.from(context);
		this.packageName = context.getPackageName();
		this.resources = context.getResources();
		
		// getIdentifier returns 0 when a name is not found. A missing layout or id therefore fails
		// later, when getView inflates or looks up views, not here.
		this.listItemLayoutId = this.resources.getIdentifier("solretix_sliding_list_item", "layout", this.packageName);
		this.primaryIconId = this.resources.getIdentifier("exchange_appIcon0", "id", this.packageName);
		this.secondaryIconId = this.resources.getIdentifier("exchange_appIcon1", "id", this.packageName);
		this.nameViewId = this.resources.getIdentifier("exchange_name0", "id", this.packageName);
		this.contentViewId = this.resources.getIdentifier("exchange_content0", "id", this.packageName);
		
		this.context = context;
		this.items = items;
		
		if (items.size() == 0) {
			return ;
		} 
	}

	public int getCount() {
		int count = 0;
		if (this.items == null) {
			count = 0;
		} else {
			count = this.items.size();
		}
		return count;
	}

	/**
	 * This returns the position itself, not the AdItem, so callers must index the list on their
	 * own.
	 */
	public Object getItem(int index) {
		return index;
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A row is inflated only when no recycled view is passed in. Otherwise the holder stored
		// in the tag saves repeated findViewById calls.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.listItemLayoutId, null);
			holder = new ViewHolder(this);
			holder.icon = (ImageView)convertView.findViewById(this.primaryIconId);
			holder.bigImage = (ImageView)convertView.findViewById(this.secondaryIconId);
			holder.nameView = (TextView)convertView.findViewById(this.nameViewId);
			holder.contentView = (TextView)convertView.findViewById(this.contentViewId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set all four visibilities because a recycled row may still be in the other
		// layout. Any type other than "2", null included, gets the icon row.
		if ("2".equals(((AdItem)this.items.get(position)).getType())) {
			holder.icon.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.GONE);
			holder.contentView.setVisibility(View.GONE);
			holder.bigImage.setVisibility(View.VISIBLE);
			ImageViewUtil.prepareImageView(holder.bigImage);
			loadImage(((AdItem)this.items.get(position)).getImageUrl(), 
					holder.bigImage, true, position);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.contentView.setVisibility(View.VISIBLE);
			holder.bigImage.setVisibility(View.GONE);
			holder.nameView.setText(((AdItem)this.items.get(position)).getName());
			holder.contentView.setText(((AdItem)this.items.get(position)).getContent());
			ImageViewUtil.prepareImageView(holder.icon);
			loadImage(((AdItem)this.items.get(position)).getImageUrl(), 
					holder.icon, false, position);
		}
		
		return convertView;
	}
	
	private void loadImage(String imageUrl, ImageView view, boolean isBigImageView, int position) {
		if (UrlUtil.isValidUrl(imageUrl)) {
			String imgName = imageUrl.substring(
					imageUrl.lastIndexOf('/') + 1, imageUrl.length());
			int dot = imgName.indexOf(".");
			String icoName = (dot < 0 ? imgName : imgName.substring(0, dot)) + ".solreTix";
			Bitmap bitmap = null;
			File localFile = new File(DeviceInfo.getCacheFile(icoName).getAbsolutePath());
			// If decoding throws, the cached file is deleted so a later call fetches it again. A
			// null bitmap also leads to the fetch branch below.
			if (localFile.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(DeviceInfo.getCacheFile(icoName).getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
					
					localFile.delete();
					bitmap = null;
				}
			}
			
			// The default image is set before the async fetch so that a recycled view does not
			// keep the previous row's picture while loading.
			if (bitmap == null) {
				if (isBigImageView) {
					view.setImageDrawable(ImageViewUtil.getDefaultBigImage(this.context));
				} else {
					view.setImageDrawable(ImageViewUtil.getDefaultIcon(this.context));
				}
				new ImageViewUtil().execute(
						new AdImage(imageUrl, view, view.getContext(), isBigImageView));
			} else {
				view.setImageBitmap(bitmap);
				ImageViewUtil.finishImageView(view);
			}
		} else {
			// A URL that fails isValidUrl gets only the default image, and no fetch is started.
			if (isBigImageView) {
				view.setImageDrawable(ImageViewUtil.getDefaultBigImage(this.context));
			} else {
				view.setImageDrawable(ImageViewUtil.getDefaultIcon(this.context));
			}
		}
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
