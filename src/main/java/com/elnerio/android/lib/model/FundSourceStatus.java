/*
 * The values a FundSource's status can take; it is null until set.
 */
package com.elnerio.android.lib.model;

public enum FundSourceStatus {
	PENDING, INACTIVE
}
