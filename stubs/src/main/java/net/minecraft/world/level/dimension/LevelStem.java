// Stand-in for Minecraft's LevelStem: a dimension's type and chunk generator, as read from data/<ns>/dimension/*.json.
package net.minecraft.world.level.dimension;
import com.google.gson.*;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.WorldgenBootstrap;
import org.jspecify.annotations.Nullable;
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
	public static @Nullable Registry<DimensionType> typeLookup;
	public static final Codec<Holder<DimensionType>> TYPE_CODEC = new Codec<>() {
		@Override public DataResult<Holder<DimensionType>> parse(JsonElement json) {
			if (json.isJsonObject()) return DimensionType.DIRECT_CODEC.parse(json).map(Holder::direct);
			// Dimension type names are looked up here in the static typeLookup registry. The game
			// instead reads "type" as a registry file reference and resolves the name through the
			// registry ops of the decoding context.
			return Identifier.CODEC.parse(json).flatMap(id -> WorldgenBootstrap.lookup(typeLookup, Registries.DIMENSION_TYPE, id));
		}
		@Override public DataResult<JsonElement> encodeStart(Holder<DimensionType> holder) {
			if (holder instanceof Holder.Reference<DimensionType> reference)
				return DataResult.success(new JsonPrimitive(reference.key().identifier().toString()));
			return DimensionType.DIRECT_CODEC.encodeStart(holder.value());
		}
	};
	public static final Codec<LevelStem> CODEC = RecordCodecBuilder.<LevelStem>mapCodec(i -> i.group(
			TYPE_CODEC.fieldOf("type").forGetter(LevelStem::type), ChunkGenerator.CODEC.fieldOf("generator").forGetter(LevelStem::generator)
	).apply(i, LevelStem::new)).codec();
}
