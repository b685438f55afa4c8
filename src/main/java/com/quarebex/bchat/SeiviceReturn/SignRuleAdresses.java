/*
 * Serializable holder for one place of a sign-in rule and its list of points.
 */
package com.quarebex.bchat.SeiviceReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named sign-in place with its points.
 */
public class SignRuleAdresses implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized copies readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String addressId;
	private String name;
	/**
	 * Starts as an empty list, so getLocations returns non-null unless setLocations is given null.
	 */
	private List<SignRuleLocations> locations = new ArrayList<SignRuleLocations>();

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SignRuleLocations> getLocations() {
		return locations;
	}

	public void setLocations(List<SignRuleLocations> locations) {
		this.locations = locations;
	}

}
