// Stand-in for the maker's product type: a Jini ServiceType with a display name and description.
package com.dratetro.workgroup.remoting.entry;

import java.util.Locale;

import net.jini.lookup.entry.ServiceType;

public class SimpleProductType extends ServiceType {

	public Locale locale;
	public String displayName;
	public String description;

	public SimpleProductType() {
	}

	public SimpleProductType(Locale locale, String displayName, String description) {
		this.locale = locale;
		this.displayName = displayName;
		this.description = description;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getShortDescription() {
		return description;
	}
}
