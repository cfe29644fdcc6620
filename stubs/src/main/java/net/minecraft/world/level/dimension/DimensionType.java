// Stand-in for Minecraft's DimensionType: a dimension's height range, light, scale and environment.
package net.minecraft.world.level.dimension;
import java.util.*;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.timeline.Timeline;
public record DimensionType(boolean hasFixedTime, boolean hasSkyLight, boolean hasCeiling, boolean hasEnderDragonFight,
		double coordinateScale, int minY, int height, int logicalHeight, String infiniburn,
				float ambientLight, MonsterSettings monsterSettings, Skybox skybox,
						CardinalLighting.Type cardinalLightType, EnvironmentAttributeMap attributes,
							List<Timeline> timelines, Optional<Identifier> defaultClock) {
	public static final int MIN_Y = -2032, MAX_Y = 2031;
	private record Shape(boolean hasFixedTime, boolean hasSkyLight, boolean hasCeiling, boolean hasEnderDragonFight,
			double coordinateScale, int minY, int height, int logicalHeight, String infiniburn, float ambientLight) {}
	private record Looks(MonsterSettings monsterSettings, Skybox skybox, CardinalLighting.Type cardinalLightType,
			EnvironmentAttributeMap attributes, List<Timeline> timelines, Optional<Identifier> defaultClock) {}
	/**
	 * infiniburn is kept as any string; Minecraft reads it as a block tag written with a leading
	 * #, rejecting other text.
	 */
	private static final MapCodec<Shape> SHAPE = RecordCodecBuilder.mapCodec(i -> i.group(
			Codec.BOOL.optionalFieldOf("has_fixed_time", false).forGetter(Shape::hasFixedTime),
			Codec.BOOL.optionalFieldOf("has_skylight", true).forGetter(Shape::hasSkyLight),
			Codec.BOOL.optionalFieldOf("has_ceiling", false).forGetter(Shape::hasCeiling),
			Codec.BOOL.optionalFieldOf("has_ender_dragon_fight", false).forGetter(Shape::hasEnderDragonFight),
			Codec.DOUBLE.optionalFieldOf("coordinate_scale", 1.0).forGetter(Shape::coordinateScale),
			Codec.intRange(MIN_Y, MAX_Y).fieldOf("min_y").forGetter(Shape::minY),
			Codec.intRange(16, MAX_Y - MIN_Y + 1).fieldOf("height").forGetter(Shape::height),
			Codec.intRange(0, MAX_Y - MIN_Y + 1).optionalFieldOf("logical_height", -1).forGetter(Shape::logicalHeight),
			Codec.STRING.optionalFieldOf("infiniburn", "#minecraft:infiniburn_overworld").forGetter(Shape::infiniburn),
			Codec.FLOAT.optionalFieldOf("ambient_light", 0.0F).forGetter(Shape::ambientLight)
	).apply(i, Shape::new));
	private static <E extends Enum<E>> Codec<E> byName(Class<E> type) {
		return Codec.STRING.comapFlatMap(name -> {
			// Names match ignoring case here; Minecraft's enum codecs accept only the exact
			// lowercase name.
			for (E value : type.getEnumConstants()) if (value.name().equalsIgnoreCase(name)) return DataResult.success(value);
			return DataResult.error(() -> "unknown " + type.getSimpleName() + " " + name);
		}, value -> value.name().toLowerCase(Locale.ROOT));
	}
	private static final MapCodec<Looks> LOOKS = RecordCodecBuilder.mapCodec(i -> i.group(
			MonsterSettings.CODEC.optionalFieldOf("monster_settings", MonsterSettings.NONE).forGetter(Looks::monsterSettings),
			byName(Skybox.class).optionalFieldOf("skybox", Skybox.OVERWORLD).forGetter(Looks::skybox),
			byName(CardinalLighting.Type.class).optionalFieldOf("cardinal_light", CardinalLighting.Type.DEFAULT).forGetter(Looks::cardinalLightType),
			EnvironmentAttributeMap.CODEC.optionalFieldOf("attributes", EnvironmentAttributeMap.EMPTY).forGetter(Looks::attributes),
			Timeline.CODEC.listOf().optionalFieldOf("timelines", List.of()).forGetter(Looks::timelines),
			Identifier.CODEC.optionalFieldOf("default_clock").forGetter(Looks::defaultClock)
	).apply(i, Looks::new));
	public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.<DimensionType>mapCodec(i -> i.group(
			SHAPE.forGetter(t -> new Shape(t.hasFixedTime, t.hasSkyLight, t.hasCeiling, t.hasEnderDragonFight, t.coordinateScale,
					t.minY, t.height, t.logicalHeight, t.infiniburn, t.ambientLight)),
			LOOKS.forGetter(t -> new Looks(t.monsterSettings, t.skybox, t.cardinalLightType, t.attributes, t.timelines, t.defaultClock))
	).apply(i, DimensionType::of)).codec().comapFlatMap(DimensionType::check, t -> t);
	private static DimensionType of(Shape s, Looks l) {
		return new DimensionType(s.hasFixedTime, s.hasSkyLight, s.hasCeiling, s.hasEnderDragonFight, s.coordinateScale,
				s.minY, s.height, s.logicalHeight < 0 ? s.height : s.logicalHeight, s.infiniburn, s.ambientLight,
				l.monsterSettings, l.skybox, l.cardinalLightType, l.attributes, l.timelines, l.defaultClock);
	}
	private static DataResult<DimensionType> check(DimensionType type) {
		if (type.height % 16 != 0 || type.minY % 16 != 0) return DataResult.error(() -> "min_y and height must be multiples of 16");
		if (type.minY + type.height > MAX_Y + 1) return DataResult.error(() -> "min_y + height reaches above " + MAX_Y);
		if (type.logicalHeight > type.height) return DataResult.error(() -> "logical_height is above height");
		return DataResult.success(type);
	}
	public static double getTeleportationScale(DimensionType from, DimensionType to) { return from.coordinateScale() / to.coordinateScale(); }
	public record MonsterSettings(int spawnLightLimit, int spawnBlockLightLimit) {
		public static final MonsterSettings NONE = new MonsterSettings(0, 0);
		/**
		 * monster_spawn_light_level takes only a plain int here; Minecraft also accepts an int
		 * provider such as a uniform range.
		 */
		public static final Codec<MonsterSettings> CODEC = RecordCodecBuilder.<MonsterSettings>mapCodec(i -> i.group(
				Codec.intRange(0, 15).optionalFieldOf("monster_spawn_light_level", 0).forGetter(MonsterSettings::spawnLightLimit),
				Codec.intRange(0, 15).optionalFieldOf("monster_spawn_block_light_limit", 0).forGetter(MonsterSettings::spawnBlockLightLimit)
		).apply(i, MonsterSettings::new)).codec();
	}
	public enum Skybox { NONE, OVERWORLD, END }
}
