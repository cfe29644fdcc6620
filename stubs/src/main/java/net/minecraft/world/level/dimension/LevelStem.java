// Stand-in for Minecraft's LevelStem: a dimension's type and chunk generator, as read from data/<ns>/dimension/*.json.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.jspecify.annotations.Nullable;

public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
    public static @Nullable Registry<DimensionType> typeLookup;

    public static final Codec<Holder<DimensionType>> TYPE_CODEC = new Codec<>() {
        @Override
        public DataResult<Holder<DimensionType>> parse(JsonElement json) {
            if (json.isJsonObject()) return DimensionType.DIRECT_CODEC.parse(json).map(Holder::direct);
            return Identifier.CODEC.parse(json).flatMap(id -> {
                Registry<DimensionType> types = typeLookup;
                if (types == null) return DataResult.error(() -> "no dimension type registry to look up " + id);
                return types.get(ResourceKey.create(Registries.DIMENSION_TYPE, id))
                        .<DataResult<Holder<DimensionType>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "unknown dimension type " + id));
            });
        }

        @Override
        public DataResult<JsonElement> encodeStart(Holder<DimensionType> holder) {
            if (holder instanceof Holder.Reference<DimensionType> reference)
                return DataResult.success(new JsonPrimitive(reference.key().identifier().toString()));
            return DimensionType.DIRECT_CODEC.encodeStart(holder.value());
        }
    };

    public static final Codec<LevelStem> CODEC = RecordCodecBuilder.<LevelStem>mapCodec(i -> i.group(
            TYPE_CODEC.fieldOf("type").forGetter(LevelStem::type),
            ChunkGenerator.CODEC.fieldOf("generator").forGetter(LevelStem::generator)
    ).apply(i, LevelStem::new)).codec();
}
