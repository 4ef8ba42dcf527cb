package com.elnerio.android.lib.model;

import java.io.Serializable;

/** A recurring payment that the merchant app hands in; the checkout keeps it. */
public class Subscription implements Serializable {
}
