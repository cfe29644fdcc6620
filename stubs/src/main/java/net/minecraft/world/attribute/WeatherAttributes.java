// Stand-in for Minecraft's WeatherAttributes: rain greys the sky and fog and lowers the sky light level.
package net.minecraft.world.attribute;
import net.minecraft.world.level.Level;
public final class WeatherAttributes {
	private WeatherAttributes() {}
	public static void addBuiltinLayers(EnvironmentAttributeSystem.Builder builder, WeatherAccess weather) {
		builder.addPositionalLayer(EnvironmentAttribute.SKY_COLOR, (base, pos, weights) -> grey(base, weather.rainLevel()));
		builder.addPositionalLayer(EnvironmentAttribute.FOG_COLOR, (base, pos, weights) -> grey(base, weather.rainLevel()));
		builder.add(EnvironmentAttribute.SKY_LIGHT_LEVEL, (EnvironmentAttributeLayer.Constant<Float>) base -> base * (1 - weather.rainLevel() * 5 / 16));
	}
	private static Integer grey(Integer color, float rain) {
		if (rain <= 0) return color;
		int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		int grey = (r * 30 + g * 59 + b * 11) / 100;
		float keep = 1 - rain * 0.75F;
		return (int) (r * keep + grey * (1 - keep)) << 16 | (int) (g * keep + grey * (1 - keep)) << 8 | (int) (b * keep + grey * (1 - keep));
	}
	@FunctionalInterface public interface WeatherAccess {
		/**
		 * Only the rain level is read in this stub, whereas Minecraft's weather layers also take
		 * the thunder level into account.
		 */
		float rainLevel();
		static WeatherAccess from(Level level) { return () -> level.getRainLevel(1.0F); }
	}
}
