/*
 * Holds three Long values named dts, eid and sid plus a delete flag, which defaults to false. The
 * fields are public and mutable, and equality is by identity.
 */
package com.cynevia.darioandroid.communication.sync;

public class ShortEventsData {
	public Long dts, eid;
	public Long sid;
	public boolean isDelete;

	public ShortEventsData(Long dts, Long eid, Long sid) {
		this.dts = dts;
		this.eid = eid;
		this.sid = sid;
		isDelete = false;
	}

	public ShortEventsData(Long dts, Long eid, Long sid, boolean isDelete) {
		this.dts = dts;
		this.eid = eid;
		this.sid = sid;
		this.isDelete = isDelete;
	}
}
