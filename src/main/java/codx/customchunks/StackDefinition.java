package codx.customchunks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Everything a {@code stacked} chunk generator's json says.
 *
 * @param bands the dimensions to stack, topmost first
 * @param anchor the band that keeps its own Y; every band above and below it stacks outward from there
 * @param includeOthers whether every other dimension joins the stack too
 * @param exclude dimensions kept out of the stack
 * @param gap blocks between neighbouring bands, rounded up to whole sections
 * @param gapsBelow per-band gaps below that band, overriding {@code gap}
 * @param trim whether each band is cut down to the height its generator uses
 * @param separateSkies whether each band gets a sky of its own
 * @param spawn the band a new player appears on; defaults to the anchor
 * @param scalePortals whether portal travel through the stack is scaled
 */
public record StackDefinition(List<ResourceKey<Level>> bands, Optional<ResourceKey<Level>> anchor,
                              boolean includeOthers, List<ResourceKey<Level>> exclude, int gap,
                              Map<ResourceKey<Level>, Integer> gapsBelow, boolean trim,
                              boolean separateSkies, Optional<ResourceKey<Level>> spawn, boolean scalePortals) {
    /**
     * The codec accepts gaps from 0 to 1024 before rounding. scale_portals is the only flag that
     * defaults to true.
     */
    public static final MapCodec<StackDefinition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Level.RESOURCE_KEY_CODEC.listOf().fieldOf("bands").forGetter(StackDefinition::bands),
        Level.RESOURCE_KEY_CODEC.optionalFieldOf("anchor").forGetter(StackDefinition::anchor),
        Codec.BOOL.optionalFieldOf("include_other_dimensions", false).forGetter(StackDefinition::includeOthers),
        Level.RESOURCE_KEY_CODEC.listOf().optionalFieldOf("exclude", List.of()).forGetter(StackDefinition::exclude),
        Codec.intRange(0, 1024).optionalFieldOf("gap", 0).forGetter(StackDefinition::gap),
        Codec.unboundedMap(Level.RESOURCE_KEY_CODEC, Codec.intRange(0, 1024)).optionalFieldOf("gaps_below", Map.of()).forGetter(StackDefinition::gapsBelow),
        Codec.BOOL.optionalFieldOf("trim_to_logical_height", false).forGetter(StackDefinition::trim),
        Codec.BOOL.optionalFieldOf("separate_skies", false).forGetter(StackDefinition::separateSkies),
        Level.RESOURCE_KEY_CODEC.optionalFieldOf("spawn").forGetter(StackDefinition::spawn),
        Codec.BOOL.optionalFieldOf("scale_portals", true).forGetter(StackDefinition::scalePortals)
    ).apply(i, StackDefinition::new));

    /**
     * The shorter constructors also pass through here, so their gaps are rounded as well. A null
     * gapsBelow, or null keys or values in it, throw.
     */
    public StackDefinition {
        // Gaps are rounded up to whole sections.
        gap = roundUp(gap);
        Map<ResourceKey<Level>, Integer> rounded = new LinkedHashMap<>();
        gapsBelow.forEach((band, blocks) -> rounded.put(band, roundUp(blocks)));
        // The stored map is an unmodifiable copy, so changes to the caller's map do not reach it.
        gapsBelow = Map.copyOf(rounded);
    }

    // Shorter forms; the fields they leave out take the codec's defaults.
    public StackDefinition(List<ResourceKey<Level>> bands, Optional<ResourceKey<Level>> anchor,
            boolean includeOthers, List<ResourceKey<Level>> exclude) {
        this(bands, anchor, includeOthers, exclude, 0, Map.of(), false, false, Optional.empty(), true);
    }

    public StackDefinition(List<ResourceKey<Level>> bands, Optional<ResourceKey<Level>> anchor,
            boolean includeOthers, List<ResourceKey<Level>> exclude, int gap,
            boolean trim, boolean separateSkies) {
        this(bands, anchor, includeOthers, exclude, gap, Map.of(), trim, separateSkies, Optional.empty(), true);
    }

    public StackDefinition(List<ResourceKey<Level>> bands, Optional<ResourceKey<Level>> anchor,
            boolean includeOthers, List<ResourceKey<Level>> exclude, int gap,
            Map<ResourceKey<Level>, Integer> gapsBelow, boolean trim, boolean separateSkies) {
        this(bands, anchor, includeOthers, exclude, gap, gapsBelow, trim, separateSkies, Optional.empty(), true);
    }

    /**
     * The gap between this band and the one beneath it. A band without its own entry uses the
     * uniform gap.
     */
    public int gapBelow(ResourceKey<Level> band) {
        return this.gapsBelow.getOrDefault(band, this.gap);
    }

    private static int roundUp(int blocks) {
        return Math.ceilDiv(blocks, 16) * 16;
    }
}
