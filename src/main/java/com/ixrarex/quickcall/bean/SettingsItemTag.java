/*
 * Holds per-row state for a settings list: a ViewHolder with one text view and two image views,
 * plus an integer table id.
 */
package com.ixrarex.quickcall.bean;

import android.widget.ImageView;
import android.widget.TextView;

/**
  * bean for settings
 * 
 *
 */
public class SettingsItemTag {
	
	private ViewHolder holder = null;
	private int tableId = 0;
	
	public SettingsItemTag(){
		// A holder is built here, so getHolder returns a usable holder unless setHolder later
		// replaces it.
		holder = new ViewHolder();
	}

	public ViewHolder getHolder() {
		return holder;
	}

	public void setHolder(ViewHolder holder) {
		this.holder = holder;
	}

	public int getTableId() {
		return tableId;
	}

	public void setTableId(int tableId) {
		this.tableId = tableId;
	}
	
	public static class ViewHolder {
        public TextView text;
        public ImageView icon;
        public ImageView iconSort;
    }

}
