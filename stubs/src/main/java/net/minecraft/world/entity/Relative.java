// Stand-in for Minecraft's Relative: which parts of a teleport are relative to the entity's current state.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

public enum Relative {
	X,
	Y,
	Z,
	Y_ROT,
	X_ROT,
	DELTA_X,
	DELTA_Y,
	DELTA_Z,
	ROTATE_DELTA;

	public static final Set<Relative> DELTA = Set.copyOf(EnumSet.of(DELTA_X, DELTA_Y, DELTA_Z, ROTATE_DELTA));
	public static final Set<Relative> ROTATION = Set.copyOf(EnumSet.of(Y_ROT, X_ROT));

	@SafeVarargs
	public static Set<Relative> union(Set<Relative>... sets) {
		EnumSet<Relative> all = EnumSet.noneOf(Relative.class);
		for (Set<Relative> set : sets) all.addAll(set);
		return Set.copyOf(all);
	}
}
