/*
 * Carries one group's id, name and system flag; QuickCall selects favourites by
 * DialerGroupTable.DEFAULT_GROUP_ID, so a group is matched by id, not name.
 */
package com.ixrarex.quickcall.db.bean;

/**
 * One row of the dialer_group table.
 */
public class DialerGroupBean {

	private int id = 0;
	private String name = "";
	private boolean system = false;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSystem() {
		return system;
	}
	public void setSystem(boolean system) {
		this.system = system;
	}
}
