/*
 * Spinner adapter for style names. The closed spinner shows plain text, while each dropdown entry
 * is drawn in text_color on the background StyleUtils.getBgColor returns for its position, so
 * entry i previews style i.
 */
package com.ixrarex.quickcall.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrarex.quickcall.R;
import com.ixrarex.quickcall.utils.StyleUtils;

import java.util.ArrayList;

public class StyleAdapter extends ArrayAdapter<String> 
{
	
	private Activity context;
	private ArrayList<String> items;

	public StyleAdapter(Activity context, int textViewResourceId, ArrayList<String> objects) 
	{
		super(context, textViewResourceId, objects);
		
		// Kept for its layout inflater and resources.
		this.context = context;
		this.items = objects;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		return getCustomView( position, convertView, parent, android.R.layout.simple_spinner_dropdown_item, true );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		return getCustomView( position, convertView, parent, android.R.layout.simple_spinner_item, false);
	}


	public View getCustomView(int position, View convertView, ViewGroup parent, int layout, boolean changeColor) 
	{
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and convertView is not reused.
		View row = inflater.inflate(layout, null);
		
		TextView label = (TextView) row.findViewById(android.R.id.text1);
		// If the layout has no text1 view, a bare TextView is used instead.
		if(label == null)
			label = new TextView(context);
			
		label.setText(items.get(position));

		if(changeColor)
		{
			label.setTextColor(context.getResources().getColor(R.color.text_color));
			// The position doubles as the style index.
			label.setBackgroundColor(context.getResources().getColor(StyleUtils.getBgColor(position)));
		}

		// Returns the label rather than the inflated row.
		return label;
	}
	
	
	

}
