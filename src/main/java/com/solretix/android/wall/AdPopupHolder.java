/*
 * Inflates the detail layout from the resource ids kept on MoreAdActivity and fills a
 * DialogViewHolder from it. It then either runs the ad at once or shows the activity's shared
 * detailDialog. All state lives on the activity: loadedAds, pageIndex, dialogHolder, dialogShowing
 * and the dialog itself. The two buttons get listeners that hold this object to reach back to the
 * activity.
 */
package com.solretix.android.wall;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solretix.android.adwall.util.DeviceInfo;
import com.solretix.android.adwall.util.ImageViewUtil;

/**
 * A tap on the top banner opens the detail dialog of the banner ad on show (loadedAds[pageIndex]),
 * as MoreAdActivity.onItemClick does for a list row; on Wi-Fi the ad's action runs at once.
 */
class AdPopupHolder implements View.OnClickListener {
	final MoreAdActivity activity;

	AdPopupHolder(MoreAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// pageIndex must be a valid index into loadedAds, or get throws.
		AdItem item = activity.loadedAds.get(activity.pageIndex);
		RelativeLayout relativeDialog = (RelativeLayout) LayoutInflater.from(MoreAdActivity.activeContext)
				.inflate(activity.downloadLayoutId, null);
		DialogViewHolder holder = new DialogViewHolder(activity);
		holder.bigImage = (ImageView) relativeDialog.findViewById(activity.dialogImageId);
		holder.appName = (TextView) relativeDialog.findViewById(activity.dialogAppNameId);
		holder.abstractText = (TextView) relativeDialog.findViewById(activity.dialogAbstractId);
		holder.abstractText.setFocusableInTouchMode(true);
		holder.detailText = (TextView) relativeDialog.findViewById(activity.dialogDetailId);
		holder.downloadButton = (Button) relativeDialog.findViewById(activity.dialogDownloadId);
		holder.cancelButton = (Button) relativeDialog.findViewById(activity.dialogCancelId);
		// The click type must be a decimal number or parseInt throws; the number picks the button
		// label.
		activity.setButtonText(Integer.parseInt(item.getClickType()), holder.downloadButton);
		// Stored before the Wi-Fi branch, so dialogHolder points at these views on both paths.
		activity.dialogHolder = holder;
		// Ads of style type 2 or 3 show the placeholder drawable instead of loading their picture.
		if ("2".equals(item.getType()) || "3".equals(item.getType())) {
			holder.bigImage.setImageDrawable(ImageViewUtil.getPlaceholderDrawable(MoreAdActivity.activeContext));
		} else {
			activity.loadImage(item.getImageUrl(), holder.bigImage, false);
		}
		// On Wi-Fi the click is reported with 1 and the action runs with no dialog. Otherwise the
		// dialog is filled and shown, and the report goes with 2 after show.
		if ("wifi".equalsIgnoreCase(DeviceInfo.getNetworkType(MoreAdActivity.activeContext))) {
			activity.reportAdClick(MoreAdActivity.activeContext, item.getRandomCode(), item.getId(), 1);
			activity.handleAdAction(item, holder.downloadButton);
			return;
		}
		// Marks the dialog as open on the activity before any of it is filled or shown.
		activity.dialogShowing = true;
		holder.appName.setText(item.getName());
		holder.abstractText.setText(item.getContent());
		holder.detailText.setText(item.getDescription());
		holder.downloadButton.setOnClickListener(new AdItemClickListener(this));
		holder.cancelButton.setOnClickListener(new BannerDetailDismissListener(this));
		// The activity listens for the dismiss, so it sees the cancel button and any other way the
		// dialog closes.
		activity.detailDialog.setOnDismissListener(activity);
		// Half opacity is handed to setWindowAlpha while the dialog is up.
		activity.setWindowAlpha(0.5f);
		Display d = activity.getWindowManager().getDefaultDisplay();
		// The width is the shorter screen side minus 30 pixels, and the height wraps. For example,
		// 480 by 800 gives a width of 450.
		int side = Math.min(d.getWidth(), d.getHeight()) - 30;
		activity.detailDialog.setContentView(relativeDialog,
				new LinearLayout.LayoutParams(side, LinearLayout.LayoutParams.WRAP_CONTENT));
		activity.detailDialog.show();
		activity.reportAdClick(MoreAdActivity.activeContext, item.getRandomCode(), item.getId(), 2);
	}
}
