package com.ixrarex.quickcall.bean;

import com.ixrarex.quickcall.db.bean.DialerContactBean;

/**
 * Bean object to store corresponding DialerContactBean and PhoneContactBean data.<br/> 
 * 
 *
 */
public class ContactBean{
	
	/**
	 * Either bean may be null. The constructor and setters store whatever they are given,
	 * including null.
	 */
	DialerContactBean dcb = null;
	PhoneContactBean pcb = null;

	/**
	 * constructor
	 * @param dcb DialerContactBean
	 * @param pcb PhoneContactBean
	 */
	public ContactBean(DialerContactBean dcb,PhoneContactBean pcb){
		this.dcb = dcb;
		this.pcb = pcb;
	}

	public DialerContactBean getDcb() {
		return dcb;
	}

	public void setDcb(DialerContactBean dcb) {
		this.dcb = dcb;
	}

	public PhoneContactBean getPcb() {
		return pcb;
	}

	public void setPcb(PhoneContactBean pcb) {
		this.pcb = pcb;
	}
	
}
