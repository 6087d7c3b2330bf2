/*
 * Pairs a call-log summary bean with a phone-contact bean and gives the pair a natural order for
 * sorting: higher call count first and, on equal counts, larger duration first.
 */
package com.ixrarex.quickcall.bean;

/**
 * Bean to store collection info about top contacts
 * 
 *
 */
public class TopContactsBean implements Comparable<TopContactsBean>{
	
	TopContactsLogBean tclb = null;
	TopContactsPhoneContactBean tcpcb = null;

	/**
	 * constructor
	 * @param tclb TopContactsLogBean
	 * @param tcpcb TopContactsPhoneContactBean
	 */
	public TopContactsBean(TopContactsLogBean tclb, TopContactsPhoneContactBean tcpcb){
		this.tclb = tclb;
		this.tcpcb = tcpcb;
	}

	/**
	 * Order by call frequency.<br/>
	 * If tie - order by call duration.
	 */
	@Override
	public int compareTo(TopContactsBean another) {
		// Negative means this sorts before another. For example, counts 5 vs 3 give -1, counts 4
		// vs 4 with durations 120 vs 90 give -1, and equal count and duration give 0. Both beans
		// need a non-null tclb, since it is read without a check.
		int result = -1;
		int countThis = this.getTclb().getCount();
		int countAnother = another.getTclb().getCount();
		if (countThis == countAnother){
			int durationThis = this.getTclb().getDuration();
			int durationAnother = another.getTclb().getDuration();
			if (durationThis == durationAnother){
				result = 0;
			} else if (durationThis > durationAnother){
				result = -1;
			} else {
				result = 1;
			}
		} else if (countThis > countAnother){
			result = -1;
		} else {
			result = 1;
		}
		return result;
	}

	public TopContactsLogBean getTclb() {
		return tclb;
	}

	public void setTclb(TopContactsLogBean tclb) {
		this.tclb = tclb;
	}

	public TopContactsPhoneContactBean getTcpcb() {
		return tcpcb;
	}

	public void setTcpcb(TopContactsPhoneContactBean tcpcb) {
		this.tcpcb = tcpcb;
	}
	
}
