package com.ixrarex.quickcall.bean;

/**
 * The phone contact behind a top-contacts entry.
 */
public class TopContactsPhoneContactBean extends PhoneContactBean {

	public TopContactsPhoneContactBean(int contactId) {
		super(contactId);
	}
}
