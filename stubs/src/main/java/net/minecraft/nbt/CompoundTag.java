// Stand-in for Minecraft's CompoundTag: a named map of values (ints, strings, nested tags).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void putInt(String key, int value) { values.put(key, value); }

	public int getIntOr(String key, int fallback) { return values.get(key) instanceof Integer i ? i : fallback; }

	public void putString(String key, String value) { values.put(key, value); }

	public String getStringOr(String key, String fallback) { return values.get(key) instanceof String s ? s : fallback; }

	public void put(String key, CompoundTag tag) { values.put(key, tag); }

	public Optional<CompoundTag> getCompound(String key) { return values.get(key) instanceof CompoundTag t ? Optional.of(t) : Optional.empty(); }

	public boolean contains(String key) { return values.containsKey(key); }

	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag t ? t.copy() : value));
		return copy;
	}

	/**
	 * This prints Java map text such as {a=1}, unlike Minecraft, which prints SNBT text such as
	 * {a:1}.
	 */
	@Override
	public String toString() { return values.toString(); }
}
