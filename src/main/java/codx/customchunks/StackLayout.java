package codx.customchunks;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.dimension.DimensionType;

import org.jspecify.annotations.Nullable;

/**
 * A stack's band layout as both sides see it: for each band its source dimension, its dimension
 * type by key, its absolute range, its shift and its sky-light flag.
 */
public record StackLayout(int minY, int height, boolean separateSkies, List<Layer> layers) {

    /**
     * The band covers the half-open range [minY, maxYExclusive) in absolute heights. Shift is the
     * offset between the band's own heights and those absolute ones.
     */
    public record Layer(Identifier source, Identifier type, int minY, int maxYExclusive, int shift, boolean hasSkyLight) {
        /**
         * The field order here is the wire order, so both sides must agree on it.
         */
        public static final StreamCodec<ByteBuf, Layer> STREAM_CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC, Layer::source,
                Identifier.STREAM_CODEC, Layer::type,
                ByteBufCodecs.VAR_INT, Layer::minY,
                ByteBufCodecs.VAR_INT, Layer::maxYExclusive,
                ByteBufCodecs.VAR_INT, Layer::shift,
                ByteBufCodecs.BOOL, Layer::hasSkyLight,
                Layer::new);

        public boolean contains(int y) {
            return y >= minY && y < maxYExclusive;
        }
    }

    /**
     * On the wire this is minY, height and separateSkies, followed by the layers as a
     * length-prefixed list.
     */
    public static final StreamCodec<ByteBuf, StackLayout> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StackLayout::minY,
            ByteBufCodecs.VAR_INT, StackLayout::height,
            ByteBufCodecs.BOOL, StackLayout::separateSkies,
            Layer.STREAM_CODEC.apply(ByteBufCodecs.list()), StackLayout::layers,
            StackLayout::new);

    // Integrated play runs client and server in one process: the two maps must not collide.
    // Concurrent maps, since the server and client threads both touch them.
    private static final Map<ResourceKey<Level>, StackLayout> SERVER = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, StackLayout> CLIENT = new ConcurrentHashMap<>();

    public StackLayout {
        // The list is held unmodifiable. List.copyOf also rejects a null list or a null element.
        layers = List.copyOf(layers);
    }

    /** The layout of a running stack. */
    static StackLayout of(Stack stack, Registry<DimensionType> types) {
        return new StackLayout(stack.minY(), stack.height(), stack.separateSkies(),
                stack.bands().stream().map(band -> new Layer(band.source().identifier(),
                        types.getKey(band.type()), band.minY(), band.maxYExclusive(), band.shift(),
                        band.type().hasSkyLight())).toList());
    }

    /** The dimension whose band covers {@code y} in {@code level}, or the level's own dimension. */
    public static ResourceKey<Level> dimensionAt(Level level, int y) {
        // This falls back to the level's own dimension when the level has no layout or when no
        // band covers y.
        var layout = of(level);
        var layer = layout == null ? null : layout.layerAt(y);
        return layer == null ? level.dimension() : dimensionOf(layer);
    }

    /** The dimension of {@code layer}'s band, keyed by its source. */
    public static ResourceKey<Level> dimensionOf(Layer layer) {
        return ResourceKey.create(Registries.DIMENSION, layer.source());
    }

    /** The dimension type of {@code layer}, looked up in the level's registries. */
    public static @Nullable DimensionType typeOf(Level level, Layer layer) {
        // The result is null when the type identifier is not in the registry.
        return level.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE).getValue(layer.type());
    }

    /** The dimension type of the band at {@code y}, or null outside any band. */
    public static @Nullable DimensionType typeAt(Level level, double y) {
        var layout = of(level);
        // Flooring sends y = -0.5 to -1. A plain int cast would round it toward zero.
        var layer = layout == null ? null : layout.layerAt(Mth.floor(y));
        return layer == null ? null
                : level.registryAccess().lookupOrThrow(Registries.DIMENSION_TYPE).getValue(layer.type());
    }

    /**
     * Layers are checked in list order and the first match wins. The result is null when y falls
     * in no band.
     */
    public @Nullable Layer layerAt(int y) {
        for (var layer : layers) if (layer.contains(y)) return layer;
        return null;
    }

    /** The index of the first layer whose bottom is at or below {@code y}: its index if {@code y}
     * lies inside it, {@code -1 - index} if above it, and {@code -1 - layers.size()} if none. */
    public int zoneAt(int y) {
        // With layers ordered from the top down, for example [64,128) then [0,64): y=100 gives 0,
        // y=130 gives -1 (above layer 0), y=40 gives 1, and y=-5 gives -3.
        for (int i = 0; i < layers.size(); i++) {
            var layer = layers.get(i);
            if (y >= layer.minY()) return y < layer.maxYExclusive() ? i : -1 - i;
        }
        return -1 - layers.size();
    }

    public static @Nullable StackLayout of(@Nullable LevelHeightAccessor level) {
        // Height accessors that are not a Level, such as chunk views, never have a layout.
        if (!(level instanceof Level real)) return null;
        // The side is chosen by isClientSide, so an integrated client and server never read each
        // other's entry for the same dimension.
        var side = real.isClientSide() ? CLIENT : SERVER;
        // The isEmpty test is only an early exit. A missing key gives null either way.
        return side.isEmpty() ? null : side.get(real.dimension());
    }

    /** Whether this dimension has a layout on the given side. */
    static boolean isStack(boolean clientSide, ResourceKey<Level> dimension) {
        var side = clientSide ? CLIENT : SERVER;
        return !side.isEmpty() && side.containsKey(dimension);
    }

    static void setServer(ResourceKey<Level> level, @Nullable StackLayout layout) {
        // Null means remove. ConcurrentHashMap rejects null values, so passing null to put would
        // throw.
        if (layout == null) SERVER.remove(level);
        else SERVER.put(level, layout);
    }

    static void clearServer() {
        SERVER.clear();
    }

    public static Map<ResourceKey<Level>, StackLayout> serverLayouts() {
        // This is a snapshot, and later set or clear calls do not show in it.
        return Map.copyOf(SERVER);
    }

    public static void setClient(ResourceKey<Level> level, StackLayout layout) {
        // The client has no per-dimension removal. Entries go only through clearClient.
        CLIENT.put(level, layout);
    }

    public static void clearClient() {
        CLIENT.clear();
    }
}
