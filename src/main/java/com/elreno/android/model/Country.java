/*
 * Holds a country's id, dialling code and names as plain serializable fields with no logic.
 */
package com.elreno.android.model;

import java.io.Serializable;

/**
 * A country with its dialling code.
 */
public class Country implements Serializable {
	/**
	 * Java serialization compares this id when reading a Country back, so keep it unchanged while
	 * stored copies exist.
	 */
	private static final long serialVersionUID = 1L;

	private String countryId;
	private String code;
	private String name;
	private String eName;

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEName(String eName) {
		this.eName = eName;
	}
}
