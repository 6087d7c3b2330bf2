package com.ixrarex.quickcall.bean;

/**
 * Call-log totals of one phone number: how many calls and their seconds in all.
 */
public class TopContactsLogBean implements Comparable<TopContactsLogBean> {

	private String number = null;
	private String name = null;
	private int count = 0;
	private int duration = 0;

	public void addNewCall(int seconds) {
		count++;
		duration += seconds;
	}

	/**
	 * Ranked as TopContactsBean ranks its call-log part: more calls first, then the longer total
	 * duration.
	 */
	@Override
	public int compareTo(TopContactsLogBean another) {
		return new TopContactsBean(this, null).compareTo(new TopContactsBean(another, null));
	}

	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public int getDuration() {
		return duration;
	}
}
