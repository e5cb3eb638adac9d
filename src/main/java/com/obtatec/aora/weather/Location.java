/*
 * Value type for one saved place, compared and hashed on city and province only, so copies loaded
 * separately match as map keys; isChecked never affects equality.
 */
package com.obtatec.aora.weather;

import java.io.Serializable;

public class Location implements Serializable {
	public String city;
    public String province;
    public boolean isChecked;
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Location))
			return false;
		Location lhs = (Location) o;
		if (city == null ? lhs.city != null : !city.equals(lhs.city))
			return false;
		if (province == null ? lhs.province != null : !province.equals(lhs.province))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Null fields add 0 here, just as equals treats two null fields as equal, so equal objects
		// always get equal hashes.
		result = 31 * result + (city == null ? 0 : city.hashCode());
		result = 31 * result + (province == null ? 0 : province.hashCode());
		return result;
	}
}
