package com.lorvivel.sync;

/**
 * Holder class for a long timestamp with a flag
 * indicating whether a value was set
 */
public final class TimestampHolder {
	
	public long    timestamp;
	/**
	 * The only constructor sets this to true, so every instance reports a value.
	 */
	public boolean hasValue = false;
	
	public TimestampHolder(long timestamp) {
		this.hasValue = true;
		this.timestamp = timestamp;
	}
}
