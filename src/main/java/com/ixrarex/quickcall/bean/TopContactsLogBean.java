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
	 * More calls first; on equal calls, the longer total duration first.
	 */
	@Override
	public int compareTo(TopContactsLogBean another) {
		if (count != another.count) {
			return count > another.count ? -1 : 1;
		}
		if (duration != another.duration) {
			return duration > another.duration ? -1 : 1;
		}
		return 0;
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
