/*
 * Lets the user tick saved locations in a list and delete them after confirming in a dialog.
 * onStart copies the stored locations into the locations field and attaches an adapter whose row
 * views write each checkbox click back to the matching Location's isChecked flag. On confirmation
 * the checked entries are removed, the profile location is moved to a remaining one if it was
 * deleted, and the shortened list is saved back through LocationStorage before the screen closes.
 * The cancel button is disabled in onCreate and enabled again once onStart has built the list.
 */
package com.obtatec.aora.weather;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeleteLocationActivity extends ListActivity implements View.OnClickListener {

    private ImageButton deleteLocationButton;

    private ImageButton cancelButton;

    /**
     * Working copy of the stored locations, rebuilt on each onStart; deletions happen here and are
     * saved only on confirmation.
     */
    private List<Location> locations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MainActivity.LOG.print("DeleteLocationActivity>>>>onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_location);

        deleteLocationButton = (ImageButton) findViewById(R.id.delete_location);
        deleteLocationButton.setOnClickListener(this);

        cancelButton = (ImageButton) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setEnabled(false);

        // Clears the checked flag on the objects returned by loadLocations so no row starts
        // ticked.
        List<Location> locations = LocationStorage.getInstance().loadLocations();
        for (Location location : locations) {
            location.isChecked = false;
        }

        ListView listView = this.getListView();
        listView.setItemsCanFocus(true);
        // Multiple choice mode with focusable items lets each row's checkbox receive clicks.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    }

    @Override
    public void onStart() {
        MainActivity.LOG.print("Del>>>>onStart() 城市缓存数量="
                + LocationStorage.getInstance().loadLocations().size());
        super.onStart();
        // A fresh ArrayList is used so that removing entries later does not alter the list object
        // LocationStorage returned.
        locations = new ArrayList<Location>();
        locations.addAll(LocationStorage.getInstance().loadLocations());
        this.setListAdapter(new LocationAdapter(this));
        cancelButton.setEnabled(true);
    }

    /**
     * Delete first checks that at least one row is ticked, showing a toast and returning if none
     * is, and then asks for confirmation; cancel just closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v == deleteLocationButton) {
            final LocationStorage ls = LocationStorage.getInstance();
            MainActivity.LOG.print("ls is null::::::::::::::::::::::::::" + (ls == null));
            MainActivity.LOG.print("locations is null::::::::::::::::::::::::::" + (locations == null));
            int length = locations.size();
            MainActivity.LOG.print("length is ::::::::::::::::::::::::::" + length);

            boolean hasCheckItem = false;
            for (int i = 0; i < length; i++) {
                // OR-ing every flag leaves hasCheckItem true if any location is ticked; an empty
                // list leaves it false and shows the toast.
                hasCheckItem |= locations.get(i).isChecked;
                MainActivity.LOG.print("执行了循环 ::::::::::::::::::::::::::" + i + ":" + hasCheckItem);
            }

            if (!hasCheckItem) {
                Toast.makeText(this, R.string.no_city_selected, Toast.LENGTH_SHORT).show();
                return;
            }

            new AlertDialog.Builder(this).setTitle(R.string.delete_location)
                    .setMessage(R.string.does_delete_selected_locations).setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Removal goes through the iterator so entries can be dropped
                                    // while the list is being traversed.
                                    Iterator<Location> iter = locations.iterator();
                                    while (iter.hasNext()) {
                                        Location location = iter.next();
                                        if (location.isChecked) {
                                            iter.remove();
                                        }
                                    }

                                    // If the current profile location was deleted, fall back to the first remaining one
                                    ProfileStorage prof = ProfileStorage.getInstance();
                                    if (!locations.contains(prof.loadLocation())) {
                                        if (locations.size() != 0) {
                                            prof.saveLocation(locations.get(0));
                                        } else {
                                            prof.saveLocation(null);
                                        }
                                        // The widget is refreshed only when the profile location
                                        // changed; otherwise it still shows a surviving location.
                                        Utils.updateWidget(DeleteLocationActivity.this);
                                    }
                                    // The remaining list is saved after the profile update and
                                    // before the screen finishes.
                                    ls.saveLocations(locations);
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        } else if (v == cancelButton) {
            finish();
        }
    }

    private class LocationAdapter extends BaseAdapter {
        Context context;

        public LocationAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return locations != null ? locations.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index rather than the Location; getView reads the Location from
            // locations directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row view when given one, otherwise creates a new LocationItemView,
         * then binds it to the location at this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View v;
            if (view == null) {
                v = new LocationItemView(context);
            } else {
                v = view;
            }

            Location location = locations.get(position);

            ((LocationItemView) v).update(location, position, (ListView) parent);
            return v;
        }

        public void refresh() {
            notifyDataSetChanged();
        }
    }

    /**
     * Row view showing a location's city and province with a checkbox. position is reset on every
     * bind, so the click listener created once per view always writes to the location the row
     * currently shows.
     */
    private class LocationItemView extends LinearLayout {
        TextView cityTextView;

        TextView provinceTextView;

        CheckBox checkedBox;

        int position;

        ListView parent;

        public LocationItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.delete_location_item_view, this);

            cityTextView = (TextView) findViewById(R.id.city);
            provinceTextView = (TextView) findViewById(R.id.province);

            checkedBox = (CheckBox) findViewById(R.id.checked);
            checkedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    MainActivity.LOG.print("\u9009\u62e9\u72b6\u6001\u6539\u53d8\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01"
                            + position + ":" + isChecked);
                }
            });
            checkedBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.LOG.print("\u70b9\u51fb\u524d\u9009\u62e9\u72b6\u6001\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"
                            + ((CheckBox) v).isChecked());
                    MainActivity.LOG.print("\u70b9\u51fb\u524d\u9009\u62e9\u72b6\u6001locations.get(position).isChecked\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"
                            + locations.get(position).isChecked);
                    // By the time onClick runs the checkbox has already toggled, so its new state
                    // is copied into the model.
                    locations.get(position).isChecked = ((CheckBox) v).isChecked();
                    MainActivity.LOG.print("\u70b9\u51fb\u540e\u9009\u62e9\u72b6\u6001\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"
                            + ((CheckBox) v).isChecked());
                    MainActivity.LOG.print("\u70b9\u51fb\u540e\u9009\u62e9\u72b6\u6001locations.get(position).isChecked\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"
                            + locations.get(position).isChecked);
                }
            });

        }

        public void update(Location location, int position, ListView parent) {
            cityTextView.setText(location.city);
            provinceTextView.setText(location.province);
            // setChecked triggers only the change listener, which just logs, not the click
            // listener, so binding a row never writes back to the model.
            checkedBox.setChecked(location.isChecked);
            this.position = position;
            this.parent = parent;
        }
    }

}
