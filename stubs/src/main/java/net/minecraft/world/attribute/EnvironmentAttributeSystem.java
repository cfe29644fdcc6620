// Stand-in for Minecraft's EnvironmentAttributeSystem: a level's attribute layers (dimension, biome, timelines, weather) applied in order.
package net.minecraft.world.attribute;
import java.util.*;
import java.util.function.LongSupplier;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.timeline.Timeline;
import org.jspecify.annotations.Nullable;
public class EnvironmentAttributeSystem implements EnvironmentAttributeReader {
	private final Map<EnvironmentAttribute<?>, List<EnvironmentAttributeLayer<?>>> layers;
	private final LongSupplier gameTime;
	private EnvironmentAttributeSystem(Map<EnvironmentAttribute<?>, List<EnvironmentAttributeLayer<?>>> layers, LongSupplier gameTime) {
		this.layers = layers;
		this.gameTime = gameTime;
	}
	public static Builder builder() { return new Builder(); }
	public static EnvironmentAttributeSystem create(Level level) {
		Builder builder = builder();
		addStaticLayers(builder, level);
		addDynamicLayers(builder, level);
		builder.gameTime = level::getGameTime;
		return builder.build();
	}
	public static void addStaticLayers(Builder builder, LevelAccessor level) {
		addDimensionLayer(builder, level.dimensionType());
		addBiomeLayer(builder, level.registryAccess().lookupOrThrow(Registries.BIOME), level.getBiomeManager());
	}
	public static void addDynamicLayers(Builder builder, Level level) {
		level.dimensionType().timelines().forEach(timeline -> builder.addTimelineLayer(timeline, level.clockManager()));
		if (level.canHaveWeather()) WeatherAttributes.addBuiltinLayers(builder, WeatherAttributes.WeatherAccess.from(level));
	}
	private static void addDimensionLayer(Builder builder, DimensionType type) {
		for (EnvironmentAttribute<?> attribute : type.attributes().keySet()) builder.add(attribute, constant(attribute, type.attributes()));
	}
	private static <V> EnvironmentAttributeLayer.Constant<V> constant(EnvironmentAttribute<V> attribute, EnvironmentAttributeMap map) {
		return base -> map.applyModifier(attribute, base);
	}
	private static void addBiomeLayer(Builder builder, HolderLookup<Biome> biomes, BiomeManager biomeManager) {
		Set<EnvironmentAttribute<?>> modified = new LinkedHashSet<>();
		biomes.listElements().forEach(biome -> modified.addAll(biome.value().attributes().keySet()));
		for (EnvironmentAttribute<?> attribute : modified) if (attribute.isPositional()) builder.add(attribute, biomeLayer(attribute, biomeManager));
	}
	private static <V> EnvironmentAttributeLayer.Positional<V> biomeLayer(EnvironmentAttribute<V> attribute, BiomeManager biomeManager) {
		// The weights argument is ignored here and only the single biome at the containing block
		// is read, whereas Minecraft can blend the values of nearby biomes through the
		// interpolator.
		return (base, pos, weights) -> {
			Holder<Biome> biome = biomeManager.getBiome(BlockPos.containing(pos));
			return biome == null ? base : biome.value().attributes().applyModifier(attribute, base);
		};
	}
	@Override public <V> V getDimensionValue(EnvironmentAttribute<V> attribute) { return apply(attribute, null, null); }
	@Override public <V> V getValue(EnvironmentAttribute<V> attribute, Vec3 pos, @Nullable SpatialAttributeInterpolator interpolator) {
		return apply(attribute, pos, interpolator);
	}
	@SuppressWarnings("unchecked")
	private <V> V apply(EnvironmentAttribute<V> attribute, @Nullable Vec3 pos, @Nullable SpatialAttributeInterpolator interpolator) {
		// Every read here walks all layers again from the default value, while Minecraft caches
		// sampled values per tick.
		V value = attribute.defaultValue();
		for (EnvironmentAttributeLayer<?> untyped : layers.getOrDefault(attribute, List.of())) {
			EnvironmentAttributeLayer<V> layer = (EnvironmentAttributeLayer<V>) untyped;
			value = switch (layer) {
				case EnvironmentAttributeLayer.Constant<V> constant -> constant.applyConstant(value);
				case EnvironmentAttributeLayer.TimeBased<V> timed -> timed.applyTimeBased(value, (int) gameTime.getAsLong());
				case EnvironmentAttributeLayer.Positional<V> positional -> pos == null ? value : positional.applyPositional(value, pos, interpolator);
			};
		}
		return value;
	}
	public static class Builder {
		Map<EnvironmentAttribute<?>, List<EnvironmentAttributeLayer<?>>> layersByAttribute = new LinkedHashMap<>();
		LongSupplier gameTime = () -> 0L;
		void add(EnvironmentAttribute<?> attribute, EnvironmentAttributeLayer<?> layer) {
			layersByAttribute.computeIfAbsent(attribute, key -> new ArrayList<>()).add(layer);
		}
		public <V> Builder addPositionalLayer(EnvironmentAttribute<V> attribute, EnvironmentAttributeLayer.Positional<V> layer) {
			add(attribute, layer);
			return this;
		}
		public Builder addTimelineLayer(Timeline timeline, ClockManager clocks) {
			for (EnvironmentAttribute<?> attribute : timeline.attributes()) add(attribute, timelineLayer(timeline, attribute, clocks));
			return this;
		}
		// A timeline runs on the level's day time, not on the game time handed to time-based layers.
		private static <V> EnvironmentAttributeLayer.TimeBased<V> timelineLayer(Timeline timeline, EnvironmentAttribute<V> attribute, ClockManager clocks) {
			return (base, time) -> timeline.apply(attribute, base, clocks.dayTime());
		}
		public EnvironmentAttributeSystem build() {
			Map<EnvironmentAttribute<?>, List<EnvironmentAttributeLayer<?>>> copy = new LinkedHashMap<>();
			layersByAttribute.forEach((attribute, list) -> copy.put(attribute, List.copyOf(list)));
			return new EnvironmentAttributeSystem(copy, gameTime);
		}
	}
}
