/*
 * Rebuilds the environment attribute layers for levels with a stack layout so that positional
 * attributes follow the band under each queried position. Static building cancels vanilla and adds
 * the level's dimension layer, one band layer per positional attribute, then the biome layer.
 * Dynamic building turns each band type's timelines and weather into positional layers that act
 * only inside that band, and takes non-positional attributes solely from the level's own timelines
 * and weather. Levels without a layout keep the vanilla build.
 */
package codx.mixin;

import codx.customchunks.StackLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.attribute.EnvironmentAttributeLayer;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.WeatherAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Serves positional attributes from each band's own dimension type and timelines.
 */
@Mixin(EnvironmentAttributeSystem.class)
public class EnvironmentAttributeSystemMixin {
    /**
     * Binds to the target's own static method; this body is never executed.
     */
    @Shadow
    private static void addDimensionLayer(EnvironmentAttributeSystem.Builder builder, DimensionType dimensionType) {
        throw new AssertionError();
    }

    /**
     * Same binding as above, for the target's biome layer method.
     */
    @Shadow
    private static void addBiomeLayer(EnvironmentAttributeSystem.Builder builder, HolderLookup<Biome> biomes,
                                      BiomeManager biomeManager) {
        throw new AssertionError();
    }

    /**
     * Serves positional attributes from the band under the queried position.
     */
    @Inject(method = "addStaticLayers", at = @At("HEAD"), cancellable = true)
    private static void customchunks$bands(EnvironmentAttributeSystem.Builder builder, LevelAccessor level,
                                           CallbackInfo info) {
        // Generation regions are unwrapped to their server level, so chunks being generated get
        // the same layout as the level they belong to.
        StackLayout layout = StackLayout.of(
                level instanceof WorldGenRegion region ? region.getLevel() : level);
        if (layout == null) return;
        // Cancelling skips vanilla's static layers, so the dimension and biome layers have to be
        // added again here.
        info.cancel();

        Registry<DimensionType> registry = level.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE);
        List<DimensionType> types = new ArrayList<>();
        // The types list lines up with layout.layers() by index, which customchunks$bandLayer
        // relies on; getOrThrow fails if a layer names an unregistered dimension type.
        for (StackLayout.Layer layer : layout.layers())
            types.add(registry.getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, layer.type())).value());

        // The level's own dimension type stays the base layer.
        addDimensionLayer(builder, level.dimensionType());

        // Every positional attribute of the level's type or any band's type.
        Set<EnvironmentAttribute<?>> positional = new LinkedHashSet<>();
        // The LinkedHashSet drops attributes shared by several types, so each attribute gets
        // exactly one band layer, in first-seen order.
        level.dimensionType().attributes().keySet().stream()
                .filter(EnvironmentAttribute::isPositional).forEach(positional::add);
        types.forEach(type -> type.attributes().keySet().stream()
                .filter(EnvironmentAttribute::isPositional).forEach(positional::add));
        for (EnvironmentAttribute<?> attribute : positional)
            customchunks$bandLayer(builder, attribute, layout, types);

        // The biome layer is added last, after every band layer.
        addBiomeLayer(builder, level.registryAccess().lookupOrThrow(Registries.BIOME), level.getBiomeManager());
    }

    /**
     * Gates each band's positional timeline and weather layers to that band; non-positional layers come
     * from the level itself.
     */
    @Inject(method = "addDynamicLayers", at = @At("HEAD"), cancellable = true)
    private static void customchunks$bandTimes(EnvironmentAttributeSystem.Builder builder, Level level,
                                               CallbackInfo info) {
        StackLayout layout = StackLayout.of(level);
        if (layout == null) return;
        // Cancelling drops vanilla's dynamic layers; positional and non-positional ones are
        // rebuilt separately below.
        info.cancel();

        Registry<DimensionType> registry = level.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE);
        for (StackLayout.Layer layer : layout.layers()) {
            DimensionType type = registry.getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, layer.type())).value();
            // A scratch builder per band collects that type's timeline and weather layers so they
            // can be read back by attribute and regrouped onto the real builder.
            EnvironmentAttributeSystem.Builder own = EnvironmentAttributeSystem.builder();
            type.timelines().forEach(timeline -> own.addTimelineLayer(timeline, level.clockManager()));
            // Weather is added only for sky-lit types without a ceiling, and never for the band
            // whose source is the End.
            if (type.hasSkyLight() && !type.hasCeiling()
                    && !layer.source().equals(Level.END.identifier()))
                WeatherAttributes.addBuiltinLayers(own, WeatherAttributes.WeatherAccess.from(level));
            // Each positional layer applies only inside its own band.
            ((AttributeBuilderAccess) own).customchunks$layers().forEach((attribute, layers) -> {
                // Non-positional layers from band types are discarded here; they come only from
                // the level's own set below.
                if (attribute.isPositional())
                    layers.forEach(inner -> customchunks$gated(builder, attribute, inner, layer, level));
            });
        }
        // Non-positional layers come from the level's own timelines and weather.
        EnvironmentAttributeSystem.Builder whole = EnvironmentAttributeSystem.builder();
        // This builder is used only for its non-positional layers; its positional ones are dropped
        // because the bands supply those.
        level.dimensionType().timelines().forEach(timeline -> whole.addTimelineLayer(timeline, level.clockManager()));
        if (level.canHaveWeather()) WeatherAttributes.addBuiltinLayers(whole, WeatherAttributes.WeatherAccess.from(level));
        ((AttributeBuilderAccess) whole).customchunks$layers().forEach((attribute, layers) -> {
            // Appends straight into the real builder's map, creating the list on first use, so
            // these layers follow any already present for the attribute.
            if (!attribute.isPositional())
                ((AttributeBuilderAccess) builder).customchunks$layers()
                        .computeIfAbsent(attribute, key -> new ArrayList<>()).addAll(layers);
        });
    }

    private static <Value> void customchunks$gated(EnvironmentAttributeSystem.Builder builder,
                                                   EnvironmentAttribute<Value> attribute,
                                                   EnvironmentAttributeLayer<?> untyped, StackLayout.Layer band, Level level) {
        // The map erases each layer's value type, but it is keyed by the attribute carrying that
        // type, so the cast matches the attribute.
        @SuppressWarnings("unchecked")
        EnvironmentAttributeLayer<Value> inner = (EnvironmentAttributeLayer<Value>) untyped;
        builder.addPositionalLayer(attribute, (base, pos, biomeWeights) -> {
            // Outside its band the layer passes the base through. Example: y = -0.5 floors to -1,
            // so it belongs to whichever band contains -1.
            if (!band.contains(Mth.floor(pos.y()))) return base;
            // The switch has no default, so it covers exactly these three layer kinds, each
            // re-applied with the arguments it needs.
            return switch (inner) {
                case EnvironmentAttributeLayer.Constant<Value> constant -> constant.applyConstant(base);
                // Time-based layers are fed the level's game time.
                case EnvironmentAttributeLayer.TimeBased<Value> timed -> timed.applyTimeBased(base,
                        (int) level.getGameTime());
                case EnvironmentAttributeLayer.Positional<Value> layer -> layer.applyPositional(base, pos, biomeWeights);
            };
        });
    }

    // The first band containing the position supplies its type's value; outside all bands the base stays.
    private static <Value> void customchunks$bandLayer(EnvironmentAttributeSystem.Builder builder,
                                                       EnvironmentAttribute<Value> attribute, StackLayout layout,
                                                       List<DimensionType> types) {
        builder.addPositionalLayer(attribute, (base, pos, biomeWeights) -> {
            int y = Mth.floor(pos.y());
            // Example: bands A from 0 to 64 and B from 64 to 128 with y = 70.9 floor to 70, skip A
            // and return B's type value.
            for (int i = 0; i < types.size(); i++)
                if (layout.layers().get(i).contains(y))
                    return types.get(i).attributes().applyModifier(attribute, attribute.defaultValue());
            // Outside every band the value from earlier layers passes through unchanged.
            return base;
        });
    }
}
