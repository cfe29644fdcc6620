// Stand-in for Minecraft's Timeline: a repeating day cycle (noon at a quarter) that dims colours and sky light at night.
package net.minecraft.world.timeline;
import java.util.List;
import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttribute;
public record Timeline(Identifier id, int period) {
	public static final Codec<Timeline> CODEC = Identifier.CODEC.xmap(id -> new Timeline(id, 24000), Timeline::id);
	public List<EnvironmentAttribute<?>> attributes() { return List.of(EnvironmentAttribute.SKY_COLOR, EnvironmentAttribute.FOG_COLOR, EnvironmentAttribute.SKY_LIGHT_LEVEL); }
	@SuppressWarnings("unchecked") public <V> V apply(EnvironmentAttribute<V> attribute, V base, long time) {
		double phase = Math.floorMod(time, period) / (double) period;
		double light = Math.max(0.2, Math.min(1.0, 0.6 + 2 * Math.cos(2 * Math.PI * (phase - 0.25))));
		if (base instanceof Float level) return (V) Float.valueOf((float) (level * light));
		if (!(base instanceof Integer color)) return base;
		int r = (int) (((color >> 16) & 0xFF) * light), g = (int) (((color >> 8) & 0xFF) * light), b = (int) ((color & 0xFF) * light);
		return (V) Integer.valueOf(r << 16 | g << 8 | b);
	}
}
