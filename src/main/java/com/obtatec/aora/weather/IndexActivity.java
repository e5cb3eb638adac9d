/*
 * Shows four daily life indices for the saved main location, first as a list and then, on a tap,
 * in a detail pane. onCreate loads the main location and the cached weather map, takes the first
 * Weather for that location and builds the adapter. The adapter's constructor fills the shared
 * indexInfos and ratings arrays, which getView and the click handler both read by position.
 * Tapping a row hides the list and shows the detail pane; the back key reverses this while the
 * static isListShown flag is false.
 */
package com.obtatec.aora.weather;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solretix.android.banner.ads.AdView;

import java.util.List;
import java.util.Map;

public class IndexActivity extends Activity {

	private ListView indexList;
	
	private IndexAdapter adapter;
	
	/**
	 * indexNames and indexIcons run parallel to indexInfos and ratings, and position 0 is the one
	 * whose rating is halved before display.
	 */
	private int[] indexNames = new int[] {R.string.clothes_index, R.string.car_wash_index,R.string.travel_index,R.string.comfort_index}; 
	
	private int[] indexIcons = new int[] {R.drawable.clothes_index, R.drawable.car_wash_index,R.drawable.travel_index,R.drawable.comfort_index}; 
	
	/**
	 * Written by the IndexAdapter constructor rather than the activity, so it is null until the
	 * adapter exists. The list only binds rows after setAdapter, which runs after construction.
	 */
	private String[] indexInfos;
	
	private String[] ratings;
	
	//当前城市今天的天气详情信息
	private Weather todayWeather;
	
	private ScrollView indexItemDetail;
	
	private ImageView indexItemIcon;
	
	private TextView indexItemName;
	
	private RatingBar indexItemRating;
	
	private TextView indexItemInfo;
	
	private LinearLayout adview;
	
	/**
	 * Static, so the flag is shared by every instance of this activity and keeps its value across
	 * recreation. It is true while the list is visible and false while the detail pane is.
	 */
	private static boolean isListShown = true;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_act);
		indexList = (ListView)findViewById(R.id.index_list);
		indexItemDetail = (ScrollView)findViewById(R.id.index_item_detail);
		indexItemIcon = (ImageView)findViewById(R.id.index_item_icon);
		indexItemInfo = (TextView)findViewById(R.id.index_item_info);
		indexItemName = (TextView)findViewById(R.id.index_item_name);
		indexItemRating = (RatingBar)findViewById(R.id.index_item_rating);
		ProfileStorage prof = ProfileStorage.getInstance();
		Location mainLoc = prof.loadLocation();
		CacheStorage cache = CacheStorage.getInstance();
		Map<Location, List<Weather>> weathers = cache.loadWeathers();
		// The lookup relies on Location equality with the stored main location. With no entry,
		// todayWeather stays null and the adapter falls back to placeholder texts; an empty list
		// would throw on get(0).
		List<Weather> weatherList = weathers.get(mainLoc);
		if(weatherList != null){
			todayWeather = weatherList.get(0);
		}
		adapter = new IndexAdapter(this, todayWeather);
		indexList.setCacheColorHint(0);//防止闪烁
		indexList.setAdapter(adapter);
		indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				MainActivity.LOG.print("IndexActivity>>>> pos = " + pos);
				MainActivity.LOG.print("IndexActivity>>>> pos - 1= " + pos);
				// pos indexes the four arrays directly, which works because the list has exactly
				// four rows and no headers.
				indexItemIcon.setImageResource(indexIcons[pos]);
				indexItemName.setText(indexNames[pos]);
				// Without weather, only the icon and name change; the info text and rating keep
				// whatever the detail pane last showed.
				if(todayWeather != null){
					if(pos == 0){
						indexItemInfo.setText("    " + todayWeather.chy_d);
						// The clothes value is halved before inverting: "6" gives 5 - 3 = 2 stars,
						// and "7" also gives 2 through integer division. A non-numeric value
						// throws NumberFormatException; a missing one keeps the rating shown before.
						if(todayWeather.chy != null)
							indexItemRating.setRating(5 - Integer.valueOf(todayWeather.chy)/2);
					}else{
						// Positions 1 to 3 read the adapter-filled arrays rather than
						// todayWeather. For example, a rating of "2" shows 5 - 2 = 3 stars, and
						// non-numeric text throws NumberFormatException.
						indexItemInfo.setText("    " + indexInfos[pos]);
						if(ratings[pos] != null)
							indexItemRating.setRating(5-Integer.valueOf(ratings[pos]));
					}
				}
				indexList.setVisibility(View.INVISIBLE);
				isListShown = false;
				indexItemDetail.setVisibility(View.VISIBLE);				
			}
		});
	}
	
	/**
	 * Wraps a selected AdView, at full width and content height, in a vertical LinearLayout and
	 * returns that container.
	 */
	private View initView(){
    	
    	LinearLayout contentView = new LinearLayout(this);
    	contentView.setOrientation(LinearLayout.VERTICAL);
    	
    	AdView adView = new AdView(this);
    	adView.setSelected(true);
    	LinearLayout.LayoutParams adViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	contentView.addView(adView, adViewParam);
    	
    	return contentView;
    }
	
 
	@Override
	protected void onStart() {
		super.onStart();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back press while the detail pane is showing is handled here: the list returns,
		// GONE removes the pane from the layout, and super is skipped so this press does not get
		// the default back handling. Any other key, or back pressed from the list, goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && !isListShown){
			MainActivity.LOG.print("IndexAct>>>>>keycode_back<<<<<<");
			indexList.setVisibility(View.VISIBLE);
			indexItemDetail.setVisibility(View.GONE);
			isListShown = true;
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}




	/**
	 * Row adapter over the four fixed indices. It also seeds the outer activity's indexInfos and
	 * ratings, so creating it is what gives the click handler its data.
	 */
	class IndexAdapter extends BaseAdapter {
		
		private Context context;
		
		private LayoutInflater inflater;
		
		private Weather weather;
		
		private ViewHolder holder;
		
		public IndexAdapter(Context context, Weather weather){
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.weather = weather;
			// With weather, texts and ratings come from its fields in indexNames order, and null
			// fields are skipped later by getView. Without weather, the placeholder ratings all
			// show 0 stars: 5 - 10/2 = 0 and 5 - 5 = 0.
			if(this.weather != null){
				indexInfos = new String[] {weather.chy_d,weather.xcz_d,weather.zwx_d,weather.ssd_d};
				ratings = new String[] {weather.chy,weather.xcz,weather.zwx,weather.ssd};
			}else{
				indexInfos = new String[] {"无", "无", "无","无"};
				ratings = new String[] {"10", "5", "5","5"};
			}
			
		}
		
		@Override
		public int getCount() {
			// indexNames is set at field initialization and never cleared, so the count is 4,
			// matching the four-entry arrays.
			return indexNames != null ? 4 : 0;
		}

		@Override
		public Object getItem(int pos) {
			// Returns null, so callers work with positions only; getItemId simply echoes the
			// position.
			return null;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			MainActivity.LOG.print("IndexActivitygetView>>>> pos = " + pos);
			if(convertView == null){
				view = inflater.inflate(R.layout.index_item, null);
				holder = new ViewHolder();
				holder.indexIcon = (ImageView)view.findViewById(R.id.index_icon);
				holder.indexInfo = (TextView)view.findViewById(R.id.index_info);
				holder.indexName = (TextView)view.findViewById(R.id.index_name);
				holder.indexRating = (RatingBar)view.findViewById(R.id.index_rating);
				holder.rightIcon = (ImageView)view.findViewById(R.id.rightarrow);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			holder.indexIcon.setImageResource(indexIcons[pos]);
			if(indexInfos[pos] != null){
				holder.indexInfo.setText(indexInfos[pos]);
			}
			holder.indexName.setText(indexNames[pos]);
			if(ratings[pos] != null){
				if(pos == 0){
					// Uses the same scaling as the detail pane: the first value is halved before
					// subtracting, so "4" gives 3 stars, while the others subtract directly, so
					// "3" gives 2.
					holder.indexRating.setRating(5 - Integer.valueOf(ratings[pos])/2);
				}else{
					holder.indexRating.setRating(5 - Integer.valueOf(ratings[pos]));
				}
			}
			return view;
		}
		
		/**
		 * Caches a row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			private ImageView indexIcon;
			private ImageView rightIcon;
			private TextView indexInfo;
			private TextView indexName;
			private RatingBar indexRating;
		}
		
	}

}
