/*
 * Loads bitmaps for views on a worker thread and puts them into the views, falling back to bundled
 * default images. The static loadingViews table maps a view's hash code to the task that last
 * claimed it. When two tasks target the same view, only the latest claimer's image is shown and
 * the other bitmap is recycled. loadImages downloads and decodes in the background, and
 * onPostExecute hands the array to applyResults on the main thread. onCancelled recycles the
 * bitmaps and releases the claims.
 */
package com.solretix.android.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretix.android.push.util.AssetUtil;
import com.solretix.android.push.util.PushHelper;
import com.solretix.android.push.util.StringUtils;

import java.io.IOException;
import java.util.Hashtable;

class ImageLoadTask extends AsyncTask {
    
	/**
	 * Cached defaults shared by every task; recycleViewImage skips them so a view showing one
	 * cannot recycle it.
	 */
	private static Drawable defaultIcon = null;
	private static Drawable defaultFullImage = null;
	private ImageRequest[] request = null;
	/**
	 * Maps a view hash code to the task that owns it. Entries are added in loadImages and removed
	 * in applyResults or onCancelled. The whole table is cleared when it stays crowded.
	 */
	private static Hashtable loadingViews = new Hashtable();
	
	/**
	 * Loads icon.png once and reloads it only when its bitmap has been recycled. A failed load is
	 * only printed, so the result can be null, or the recycled drawable on the reload path.
	 */
	public static Drawable getDefaultIcon(Context context){
		if(defaultIcon == null){
			try {				
				defaultIcon = AssetUtil.loadDrawable(context, "icon.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else{
			if(((BitmapDrawable)defaultIcon).getBitmap().isRecycled()){
				try {
					defaultIcon = AssetUtil.loadDrawable(context, "icon.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return defaultIcon;
	}
	
	public static void recycleBitmap(Bitmap bitmap){
		if(bitmap != null){
			bitmap.recycle();
		}
	}
	
	public static void recycleDrawable(Drawable drawable){
		if(drawable != null){
			((BitmapDrawable)drawable).getBitmap().recycle();
		}
	}
	
	/**
	 * Recycles the bitmap shown by an ImageView, or used as a TextView background, then clears
	 * that slot and returns true. Defaults, drawables that are not bitmaps and other view types
	 * are left alone and give false.
	 */
	public static boolean recycleViewImage(View view){
		Drawable drawable = null;
		if(view instanceof ImageView){
			drawable = ((ImageView)view).getDrawable();
		} else if(view instanceof TextView){
			drawable = ((TextView)view).getBackground();
		}		
		if(drawable != null && 
				!drawable.equals(defaultIcon) && 
				!drawable.equals(defaultFullImage) && 
				drawable instanceof BitmapDrawable){
			recycleBitmap(((BitmapDrawable)drawable).getBitmap());
			if(view instanceof ImageView){
				((ImageView)view).setImageBitmap(null);
				return true;
			} else if(view instanceof TextView){
				((TextView)view).setBackgroundDrawable(null);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same lazy load and reload-after-recycle as getDefaultIcon, for the full-size placeholder.
	 */
	public static Drawable getDefaultFullImage(Context context){
		if(defaultFullImage == null){
			try {				
				defaultFullImage = AssetUtil.loadDrawable(context, "solretix_default_full.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else{
			if(((BitmapDrawable)defaultFullImage).getBitmap().isRecycled()){
				try {
					defaultFullImage = AssetUtil.loadDrawable(context, "solretix_default_full.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return defaultFullImage;
	}
	
	/**
	 * Runs on the main thread. A request is shown only if its view still exists and its claim
	 * still points at this task. Then the claim is dropped, the old image is recycled, and the new
	 * drawable is shown and the view made visible. When the download failed, a default is shown
	 * instead. In every other case the newly loaded drawable is recycled, because no view will
	 * show it.
	 */
	protected void applyResults(ImageRequest[] result) {
		super.onPostExecute(result);
		if(result != null){
			for(ImageRequest request: result){
				View view = (View)request.viewRef.get();
				if(view != null){
					Object loader = null;
					// The check and removal run under the view's lock, which pairs with the locked
					// put in loadImages, so a newer claim for the same view is not removed here.
					synchronized(view){
						loader = loadingViews.get(request.viewHash);
						if(loader != null && loader.equals(this)){
							loadingViews.remove(request.viewHash);
						}
					}
					if(loader != null && loader.equals(this)){
						recycleViewImage(view);
						if(request.drawable == null){
							if(request.fullSize){
								request.drawable = getDefaultFullImage(view.getContext());
							} else{
								request.drawable = getDefaultIcon(view.getContext());
							}							
						}
						if(view instanceof ImageView){
							((ImageView)view).setImageDrawable(request.drawable);
						} else if(view instanceof TextView){
							((TextView)view).setBackgroundDrawable(request.drawable);
						}
						view.setVisibility(View.VISIBLE);
					} else{
						recycleDrawable(request.drawable);
					}
				} else{
					recycleDrawable(request.drawable);
				}
			}
		}
	}
	
	/**
	 * Runs on the worker thread. Returns null for an empty array. Otherwise returns the same
	 * array, with drawables filled in where the download and decode succeeded.
	 */
	protected ImageRequest[] loadImages(ImageRequest... request) {
		ImageRequest[] result = null;
		if(request.length == 0){
			return result;
		}
		this.request = request;
		for(ImageRequest req: request){
			View view = (View)req.viewRef.get();
			if(view != null){
				req.viewHash = view.hashCode();
				try {
					int times = 0;
					// Throttle: while more than 8 views are claimed, wait in 3-second steps. After
					// the fifth wait (about 15 s) the table is cleared, which also drops other
					// tasks' claims.
					while(loadingViews.size() > 8){
						Thread.sleep(3000);
						if(++times > 4){
							loadingViews.clear();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//avoid repeat to download the same view				
				synchronized(view){
					// Claims the view for this task, replacing any earlier task's claim so that
					// applyResults throws away the earlier result.
					loadingViews.put(req.viewHash, this);
				}
				if(StringUtils.isNotEmpty(req.url)){
					byte[] bytes = PushHelper.downloadFile(req.context, req.url, true);
					Bitmap bitmap = null;
					if(bytes != null){
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
					// With no network the drawable is forced to null, so applyResults shows a
					// default. If connected but the decode failed, whatever drawable the request
					// already held is kept.
					if(PushHelper.isNetworkConnected(req.context)){
						if(bitmap != null){
							req.drawable = new BitmapDrawable(bitmap);
						}
					} else{
						req.drawable = null;
					}
				}
			}
		}
		result = request;
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] arg0) {
		return loadImages((ImageRequest[])arg0);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(this.request != null){
			for(ImageRequest req: this.request){
				recycleDrawable(req.drawable);
				loadingViews.remove(req.viewHash);
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		applyResults((ImageRequest[])result);		
	}	
}
