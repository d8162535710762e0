// Stand-in for the maker's workgroup process capabilities.
package com.dratetro.workgroup.setup;

public enum WorkgroupCapability {
	DAEMON
}
