// Stand-in for the maker's dongle licence check. No dongle can be found here, so it never
// sets the property the provider reads, and the provider's check always refuses.
package com.dratetro.dms.utils;

import java.awt.Component;

public class RegularSecurityCheck {

	public static void start(Component owner) {
		System.err.println("RegularSecurityCheck: no DMS dongle found");
	}
}
