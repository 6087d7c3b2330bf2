/*
 * Maps color style keys to display captions, background color ids and widget background color ids.
 * A static block fills four parallel lists, so one index names one style in all of them. Lookups
 * by key go through getIndex. Unknown keys and indexes past the end fall back to index 0, the teal
 * entry.
 */
package com.ixrarex.quickcall.utils;

import android.content.Context;

import com.ixrarex.quickcall.R;

import java.util.ArrayList;

public class StyleUtils {

	
	/**
	 * Entry i of lValues, lCaptions, lColors and lWidgetColors belongs to one style, so any new
	 * style must be added to all four lists in the same order.
	 */
	public static ArrayList<String> lValues = new ArrayList<String>();
	public static ArrayList<String> lCaptions = new ArrayList<String>();
	public static ArrayList<Integer> lColors = new ArrayList<Integer>();
	public static ArrayList<Integer> lWidgetColors = new ArrayList<Integer>();
	
	private Context context = null;
	
	static {
		lValues.add("teal");
		lCaptions.add("Teal Style");
		lColors.add(R.color.teal_bg);
		lWidgetColors.add(R.color.teal_bg_widget);
		
		lValues.add("red");
		lCaptions.add("Red Style");
		lColors.add(R.color.red_bg);
		lWidgetColors.add(R.color.red_bg_widget);
		
		lValues.add("green");
		lCaptions.add("Green Style");
		lColors.add(R.color.green_bg);
		lWidgetColors.add(R.color.green_bg_widget);

		lValues.add("blue");
		lCaptions.add("Blue Style");
		lColors.add(R.color.blue_bg);
		lWidgetColors.add(R.color.blue_bg_widget);

		lValues.add("pink");
		lCaptions.add("Pink Style");
		lColors.add(R.color.pink_bg);
		lWidgetColors.add(R.color.pink_bg_widget);

		lValues.add("orange");
		lCaptions.add("Orange Style");
		lColors.add(R.color.orange_bg);
		lWidgetColors.add(R.color.orange_bg_widget);

		lValues.add("purple");
		lCaptions.add("Purple Style");
		lColors.add(R.color.purple_bg);
		lWidgetColors.add(R.color.purple_bg_widget);
	}
	
	public StyleUtils(Context context) {
		this.context = context;
	}
	
	/**
	 * Unknown or null keys give 0. Example: "green" gives 2 and "grey" gives 0.
	 */
	public static int getIndex(String style) {
		int index = 0;
		
		if(lValues.contains(style)) {
			index = lValues.indexOf(style);
		}
		return index;
	}
	
	/**
	 * An index at or beyond the list size returns "teal", the entry at index 0.
	 */
	public static String getText(int index) {
		String text = null;
		if(lValues.size() > index) {
			text = lValues.get(index);
		} else  {
			text = lValues.get(0);
		}
		return text;
	}
	
	
	public static int getBgColor(int index) {
		int color;
		
		if(lColors.size() > index) {
			color = lColors.get(index);
		} else {
			color = lColors.get(0);
		}
		return color;
	}

	/**
	 * Example: "blue" resolves to index 3 and R.color.blue_bg, while an unknown key yields
	 * R.color.teal_bg.
	 */
	public static int getBgColor(String style) {
		return getBgColor(getIndex(style)); 
	}

	/**
	 * With a context, localized names are returned in the same order as lValues, so their
	 * positions match the index methods. Without a context, the static lCaptions list itself is
	 * returned rather than a new list.
	 */
	public ArrayList<String> getStyleNames() {
		ArrayList<String> styles = null;
		
		if(this.context != null) {
			styles = new ArrayList<String>();
			styles.add(context.getResources().getString(R.string.teal));
			styles.add(context.getResources().getString(R.string.red));
			styles.add(context.getResources().getString(R.string.green));
			styles.add(context.getResources().getString(R.string.blue));
			styles.add(context.getResources().getString(R.string.pink));
			styles.add(context.getResources().getString(R.string.orange));
			styles.add(context.getResources().getString(R.string.purple));
		} else {
			styles = lCaptions;
		}
		return styles;
	}

	public static int getWidgetBgColor(int index) {
		int color;
		
		if(lWidgetColors.size() > index) {
			color = lWidgetColors.get(index);
		} else {
			color = lWidgetColors.get(0);
		}
		return color;
	}

	/**
	 * Same key lookup as getBgColor, but against the widget color list.
	 */
	public static int getWidgetBgColor(String style) {
		return getWidgetBgColor(getIndex(style)); 
	}

}
