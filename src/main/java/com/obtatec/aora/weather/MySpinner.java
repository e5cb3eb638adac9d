/*
 * Acts as a spinner: a row showing a title and a summary that opens a single-choice AlertDialog
 * filled from the adapter when tapped. Picking an item stores its position, shows the item's text
 * as the summary and may notify the listener. reset restores the texts from the layout attributes
 * and the selection state.
 */
package com.obtatec.aora.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class MySpinner extends LinearLayout implements View.OnClickListener, DialogInterface.OnClickListener {
    static final String TAG = "AcmeWeather-MySpinner";
    
    public interface OnItemSelectedListener {
	    void onItemSelected(MySpinner spinner, int position);
	}
	
    TextView titleView;
    TextView summaryView;
    ImageView buttonView;
    
    String title;
    String summary;
    ListAdapter adapter;
    OnItemSelectedListener onItemSelectedListener;
    AlertDialog popupDialog;
    /**
     * Current selection, 0 until something is picked.
     */
    int position = 0;
    /**
     * Selection before the last pick, -1 before any pick.
     */
    int lastpos = -1;
    /**
     * Makes the first pick notify the listener even when it equals the default position 0.
     */
    boolean firstRun = true;
    
    public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Index 0 of the styleable gives the title and index 1 the summary.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySpinner);
		title = a.getString(0);
		summary = a.getString(1);
		a.recycle();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_spinner, this);
		titleView = (TextView)findViewById(R.id.title);
		summaryView = (TextView)findViewById(R.id.summary);
		buttonView = (ImageView)findViewById(R.id.button);
		setOnClickListener(this);
		reset();
	}

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }
    
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes a dialog that is still open when the view leaves its window.
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.dismiss();
			popupDialog = null;
		}
	}
    
	@Override
	public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		summaryView.setEnabled(enabled);
		buttonView.setEnabled(enabled);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		setSelection(which);
		dialog.dismiss();
		popupDialog = null;
		// Notifies on the first pick, then only when the pick changes: picking 0 first notifies,
		// and picking 0 again does not.
		if ((firstRun || 
			 (lastpos != position)) && 
			 onItemSelectedListener != null) {
			onItemSelectedListener.onItemSelected(this, which);
		}
		firstRun = false;
	}

	@Override
	public void onClick(View v) {
		if (v == this && isEnabled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			if (titleView != null) {
				builder.setTitle(titleView.getText());
			}
			// The dialog preselects the current position; the adapter must be set before the first
			// tap.
			popupDialog = builder.setSingleChoiceItems(adapter, getSelectedItemPosition(), this).show();
		}
	}
	
	public Object getSelectedItem() {
		return adapter != null ? adapter.getItem(position) : null;
	}
	
	public int getSelectedItemPosition() {
		return position;
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}

	public final OnItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}
	
	/**
	 * Also makes the next pick notify again, as on first use.
	 */
	public void reset() {
		titleView.setText(title);
		summaryView.setText(summary);
		position = 0;
		lastpos = -1;
		firstRun = true;
	}
	
	private void setSelection(int position) {
		lastpos = this.position;
		this.position = position;
		// Items must be Strings, since the cast throws ClassCastException otherwise.
		String value = (String)adapter.getItem(position);
    	summaryView.setText(value);
	}
}
