/*
 * Keeps running totals of attempted and successful add, delete, get and update cache operations,
 * and lets a subclass report them through statistics(). The increment methods are synchronized on
 * the instance, so concurrent ++ on the same counter loses no counts. The volatile fields let the
 * unsynchronized getters and setters see the latest values.
 */
package com.rallemex.common.redis;

public abstract class AbstractRedisStatistics {
	private volatile long addCount;
	private volatile long addOKCount;
	private volatile long deleteCount;
	private volatile long deleteOKCount;
	private volatile long getCount;
	private volatile long getOKCount;
	private volatile long updateCount;
	private volatile long updateOKCount;

	protected synchronized void add() {
		++addCount;
	}

	protected synchronized void addSuccess() {
		++addOKCount;
	}

	protected synchronized void delete() {
		++deleteCount;
	}

	protected synchronized void deleteSuccess() {
		++deleteOKCount;
	}

	/**
	 * statistics() runs while this method still holds the instance lock, so every other increment
	 * waits until the report returns.
	 */
	protected synchronized void get() {
		++getCount;
		// report every 1000 reads
		if (getCount % 1000L == 0L) {
			statistics();
		}
	}

	protected synchronized void getSuccess() {
		++getOKCount;
	}

	protected synchronized void update() {
		++updateCount;
	}

	protected synchronized void updateSuccess() {
		++updateOKCount;
	}

	protected abstract void statistics();

	public long getAddCount() {
		return addCount;
	}

	public void setAddCount(long addCount) {
		this.addCount = addCount;
	}

	public long getAddOKCount() {
		return addOKCount;
	}

	public void setAddOKCount(long addOKCount) {
		this.addOKCount = addOKCount;
	}

	public long getDeleteCount() {
		return deleteCount;
	}

	public void setDeleteCount(long deleteCount) {
		this.deleteCount = deleteCount;
	}

	public long getDeleteOKCount() {
		return deleteOKCount;
	}

	public void setDeleteOKCount(long deleteOKCount) {
		this.deleteOKCount = deleteOKCount;
	}

	public long getGetCount() {
		return getCount;
	}

	/**
	 * Setting the read count moves the next report: after setGetCount(500), the report fires on
	 * the 500th read that follows.
	 */
	public void setGetCount(long getCount) {
		this.getCount = getCount;
	}

	public long getGetOKCount() {
		return getOKCount;
	}

	public void setGetOKCount(long getOKCount) {
		this.getOKCount = getOKCount;
	}

	public long getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(long updateCount) {
		this.updateCount = updateCount;
	}

	public long getUpdateOKCount() {
		return updateOKCount;
	}

	public void setUpdateOKCount(long updateOKCount) {
		this.updateOKCount = updateOKCount;
	}
}
