package com.elnerio.android.lib.model;

/** A way to pay, listed by its name. */
public class FundSource {
	private final String name;
	/**
	 * Null until setStatus is called.
	 */
	private FundSourceStatus status;

	public FundSource(String name) {
		this.name = name;
	}

	public FundSourceStatus getStatus() {
		return status;
	}

	public void setStatus(FundSourceStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// ArrayAdapter shows toString, so the name is the list label.
		return name;
	}
}
