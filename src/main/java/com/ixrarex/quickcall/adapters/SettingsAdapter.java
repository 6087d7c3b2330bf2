/*
 * Backs a drag-and-drop list of dialer entries on the settings screen. Two parallel lists are
 * kept: items holds display texts and ids holds database row ids, and the same index in both names
 * the same entry. getView binds the text and icons, treating the entry whose text equals
 * Settings.EMPTY_ITEM_TEXT as an add placeholder. The drag-and-drop list calls onRemove and
 * onDrop. onDrop saves the new order through DialerDatabaseHelper.reorderContacts and only then
 * repeats the move on both lists.
 */
package com.ixrarex.quickcall.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrarex.quickcall.R;
import com.ixrarex.quickcall.Settings;
import com.ixrarex.quickcall.bean.SettingsItemTag;
import com.ixrarex.quickcall.db.DialerDatabaseHelper;
import com.ixrarex.quickcall.dragndrop.DropListener;
import com.ixrarex.quickcall.dragndrop.RemoveListener;

import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<String> implements
        RemoveListener, DropListener 
{
    private LayoutInflater mInflater;
    private ArrayList<String> items;
    /**
     * Database ids in the same order as items. Every change to one list must be made to the other
     * at the same index.
     */
    private ArrayList<Integer> ids;
	/**
	 * Row layout, text view id and icon view id, all supplied by the caller.
	 */
	private int layoutId;
	private int textId;
	private int imageId;

    public SettingsAdapter(Activity context, int layout, int rowTextId, int rowImgId, 
    		ArrayList<String> items, ArrayList<Integer> ids) 
    {
        // ArrayAdapter receives the same list object that is stored in items.
        super(context, layout, items);
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.ids = ids;
        
        layoutId = layout;
        textId = rowTextId;
        imageId = rowImgId;
        
    }

    /**
     * @see ArrayAdapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * @see ArrayAdapter#getItem(int)
     */
    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    /**
     * @see ArrayAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	// The tag keeps the looked-up child views, so a recycled row skips findViewById.
    	SettingsItemTag holder;
        if (convertView == null) 
        {
            // Inflates with no parent, so the layout's root layout parameters are not applied.
            convertView = mInflater.inflate(layoutId, null);
            
            holder = new SettingsItemTag();
            holder.getHolder().text = (TextView) convertView.findViewById(textId);
            // The sort handle uses the fixed id ImageView01, unlike the caller-supplied text and
            // icon ids.
            holder.getHolder().iconSort = (ImageView) convertView.findViewById(R.id.ImageView01);
            holder.getHolder().icon = (ImageView) convertView.findViewById(imageId);
            convertView.setTag(holder);
            
        } else {
            holder = (SettingsItemTag) convertView.getTag();
        }
        
        holder.getHolder().text.setText(items.get(position));
        
        // The placeholder entry shows an add icon and hides its sort handle, because it cannot be
        // moved.
        if(Settings.EMPTY_ITEM_TEXT.equalsIgnoreCase(items.get(position)))
        {
        	holder.getHolder().icon.setImageResource(R.drawable.ic_menu_add_contact);
        	holder.getHolder().iconSort.setVisibility(View.INVISIBLE);
        }
        else
        {
        	holder.getHolder().icon.setImageResource(R.drawable.ic_menu_more);
        	holder.getHolder().iconSort.setVisibility(View.VISIBLE);
        }
        
        // Both the tag and the view id are set on every bind, so a recycled row never keeps an
        // earlier row's database id.
        holder.setTableId(ids.get(position));
        convertView.setId(ids.get(position));

        return convertView;
    }

    /**
     * @see com.ixrarex.quickcall.dragndrop.RemoveListener#onRemove(int)
     */
    public void onRemove(int which) 
    {
        // Out-of-range indexes are ignored. Removing from both lists at the same index keeps them
        // aligned.
        if (which < 0 || which >= items.size()) return;
        items.remove(which);
        ids.remove(which);
    }

    /**
     * @see com.ixrarex.quickcall.dragndrop.DropListener#onDrop(int, int)
     */
    public void onDrop(int from, int to) 
    {
    	// last item is not moveable
    	// cannot drag and drop anything on last item
    	if(from == (getCount()-1))
    			return;
    	// if user send it to last position - it goes just bellow this item
    	if(to == (getCount()-1))
    		to = getCount() - 2;
    	
    	// avoid positions above first item
    	if(to < 0)
    		to = 0;

    	// A helper is opened for each drop and closed at the end.
    	final DialerDatabaseHelper ddh = new DialerDatabaseHelper(getContext());
		// Example with five items: dragging from 1 to 3 keeps to at 3 and passes ids[1], ids[3]
		// and true (moving down). The lists change only when the database reports success.
		if(ddh.reorderContacts(ddh.getWritableDatabase(), ids.get(from), ids.get(to), (from < to)))
		{
	    	// Remove, then insert at to. For [A,B,C,D,+], moving 1 to 3 gives [A,C,D,+] and then
	    	// [A,C,D,B,+].
	    	String movedItem = items.get(from);
	    	items.remove(from);
	        items.add(to, movedItem);
	        // The id is moved exactly like its text, so both lists stay aligned.
	        final int movedId = ids.get(from);
	    	ids.remove(from);
	        ids.add(to, movedId);
		}
    	// Closed whether or not the reorder succeeded.
    	ddh.close();
    
    }
}
