// Stand-in for DataFixerUpper's Lifecycle: how settled a registered value is.
package com.mojang.serialization;

public enum Lifecycle {
	STABLE;

	public static Lifecycle stable() {
		return STABLE;
	}
}
