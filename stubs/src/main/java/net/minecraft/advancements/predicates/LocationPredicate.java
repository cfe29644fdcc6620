// Stand-in for Minecraft's LocationPredicate: a test on a place, here by its dimension and loaded height.
package net.minecraft.advancements.predicates;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public record LocationPredicate(Optional<ResourceKey<Level>> dimension) {
	/**
	 * Only the dimension is checked here; the game's predicate can also check position, biome,
	 * structure, light, block and fluid.
	 */
	public boolean matches(ServerLevel level, double x, double y, double z) {
		if (y < level.getMinY() || y >= level.getMinY() + level.getHeight()) return false;
		return dimension.isEmpty() || dimension.get() == level.dimension();
	}

	public static class Builder {
		private Optional<ResourceKey<Level>> dimension = Optional.empty();

		public static Builder inDimension(ResourceKey<Level> dimension) {
			Builder builder = new Builder();
			builder.dimension = Optional.of(dimension);
			return builder;
		}

		public LocationPredicate build() {
			return new LocationPredicate(dimension);
		}
	}
}
