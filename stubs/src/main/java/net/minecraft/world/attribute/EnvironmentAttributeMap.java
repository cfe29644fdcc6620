// Stand-in for Minecraft's environment attribute map: fixed attribute values that override the base value.
package net.minecraft.world.attribute;
import java.util.*;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
public final class EnvironmentAttributeMap {
	public static final EnvironmentAttributeMap EMPTY = new EnvironmentAttributeMap(Map.of());
	public static final Codec<EnvironmentAttributeMap> CODEC = Codec.unboundedMap(Codec.STRING, Codec.DOUBLE)
			.xmap(EnvironmentAttributeMap::fromNumbers, EnvironmentAttributeMap::toNumbers);
	private final Map<EnvironmentAttribute<?>, Object> values;
	public EnvironmentAttributeMap(Map<EnvironmentAttribute<?>, Object> values) {
		this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
	}
	public Set<EnvironmentAttribute<?>> keySet() { return values.keySet(); }
	/**
	 * An entry here always replaces the base value outright, while an entry in Minecraft's map can
	 * instead pair its value with a modifier such as multiply or blend.
	 */
	@SuppressWarnings("unchecked") public <V> V applyModifier(EnvironmentAttribute<V> attribute, V base) {
		Object value = values.get(attribute);
		return value == null ? base : (V) value;
	}
	private static EnvironmentAttributeMap fromNumbers(Map<String, Double> numbers) {
		Map<EnvironmentAttribute<?>, Object> values = new LinkedHashMap<>();
		numbers.forEach((id, number) -> {
			EnvironmentAttribute<?> attribute = BuiltInRegistries.ENVIRONMENT_ATTRIBUTE.getValue(Identifier.parse(id));
			if (attribute == null) throw new IllegalArgumentException("Unknown environment attribute " + id);
			values.put(attribute, attribute.fromNumber(number));
		});
		return new EnvironmentAttributeMap(values);
	}
	private static Map<String, Double> toNumbers(EnvironmentAttributeMap map) {
		Map<String, Double> numbers = new LinkedHashMap<>();
		map.values.forEach((attribute, value) ->
				numbers.put(String.valueOf(BuiltInRegistries.ENVIRONMENT_ATTRIBUTE.getKey(attribute)), ((Number) value).doubleValue()));
		return numbers;
	}
}
