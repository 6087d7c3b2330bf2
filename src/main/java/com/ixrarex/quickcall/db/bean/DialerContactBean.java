/*
 * Carries a favourite's column values through plain getters and setters; by default the name is
 * empty, the call, SMS and email icons are off, order and size are 0, and the style is teal.
 */
package com.ixrarex.quickcall.db.bean;

/**
 * One row of the dialer_contact table. A new bean shows the picture and uses the first style,
 * so the NOT NULL columns always get a value.
 */
public class DialerContactBean {

	private int id = 0;
	private int groupId = 0;
	/**
	 * Phone contact the favourite points to; in the tests a favourite with 0 here, or with an id
	 * no contact has, is not among the valid contacts.
	 */
	private int contactId = 0;
	/**
	 * Null by default; a favourite whose key is null is still expected to resolve by its contact
	 * id.
	 */
	private String contactLookupKey = null;
	private String name = "";
	private boolean photo = true;
	/**
	 * The number, sms and email flags back the call, SMS and email checkboxes of ContactSettings.
	 */
	private boolean number = false;
	private boolean email = false;
	private boolean sms = false;
	private int order = 0;
	/**
	 * Stored as a style name, not a spinner position; StyleUtils maps it both ways.
	 */
	private String style = "teal";
	private int size = 0;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getContactId() {
		return contactId;
	}
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public String getContactLookupKey() {
		return contactLookupKey;
	}
	public void setContactLookupKey(String contactLookupKey) {
		this.contactLookupKey = contactLookupKey;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isPhoto() {
		return photo;
	}
	public void setPhoto(boolean photo) {
		this.photo = photo;
	}
	public boolean isNumber() {
		return number;
	}
	public void setNumber(boolean number) {
		this.number = number;
	}
	public boolean isEmail() {
		return email;
	}
	public void setEmail(boolean email) {
		this.email = email;
	}
	public boolean isSms() {
		return sms;
	}
	public void setSms(boolean sms) {
		this.sms = sms;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
}
