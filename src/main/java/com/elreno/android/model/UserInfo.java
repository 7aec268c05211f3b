/*
 * Serializable holder of one address-book entry, so it can be passed whole wherever serialization
 * is required. All values are set field by field and never checked. Besides the stored address
 * parts, it carries a selected flag held alongside them.
 */
package com.elreno.android.model;

import java.io.Serializable;

/**
 * A delivery address of the member.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String addressBookId;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String county;
	private String address;
	/**
	 * The field is named isDefault, but the accessors are isDefault() and setDefault(). Reflection
	 * code such as BeanUtil therefore sees the name isDefault.
	 */
	private boolean isDefault;
	/**
	 * selected is read and written like the other fields, and a serialized copy carries it too.
	 */
	private boolean selected;

	public String getAddressBookId() {
		return addressBookId;
	}

	public void setAddressBookId(String addressBookId) {
		this.addressBookId = addressBookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
