package codx.customchunks;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.jspecify.annotations.Nullable;

/**
 * The band a run of work on the current thread is being done against, for
 * code that cannot be given it directly.
 */
public final class BandContext {
    /**
     * The level is kept so a frame entered for one level never answers for another. A null layer
     * means a stacked level entered at a Y between bands.
     */
    private record Frame(Level level, StackLayout.@Nullable Layer layer) {}

    /**
     * Per thread: work handed to another thread sees no band unless that thread enters one itself.
     */
    private static final ThreadLocal<@Nullable Frame> CURRENT = new ThreadLocal<>();

    private BandContext() {
    }

    /**
     * Point reads at the band the given Y is in — or at no band, when it is in
     * none — and return what was pointed before, for {@link #leave} to restore.
     * For a level that is not stacked, any current context is cleared.
     */
    public static @Nullable Object enter(@Nullable Level level, int y) {
        Object outer = CURRENT.get();
        StackLayout layout = level == null ? null : StackLayout.of(level);
        if (layout != null) {
            // A frame with a null layer still replaces an outer band, so between-band reads fall
            // back to the level itself.
            CURRENT.set(new Frame(level, layout.layerAt(y)));
        } else if (outer != null) {
            // Entering a level that is not stacked hides any outer frame until leave restores it.
            CURRENT.set(null);
        }
        // Callers must pass this to leave in nested, last-in-first-out order.
        return outer;
    }

    public static void leave(@Nullable Object outer) {
        // Accepts only values returned by enter. null clears the context.
        CURRENT.set((Frame) outer);
    }

    public static <T> T within(Level level, int y, Supplier<T> work) {
        Object outer = enter(level, y);
        try {
            return work.get();
        } finally {
            leave(outer);
        }
    }

    /**
     * The band entered for this level, or {@code null} when none was entered
     * for it on this thread.
     */
    static StackLayout.@Nullable Layer layer(Level level) {
        Frame frame = CURRENT.get();
        // Levels are compared by identity, not by dimension key.
        return frame != null && frame.level() == level ? frame.layer() : null;
    }

    /** Whether the given level is being looked at from inside one of its bands. */
    public static boolean inBand(Level level) {
        return layer(level) != null;
    }

    /** The dimension the given level amounts to here: its band's own, when in one. */
    public static ResourceKey<Level> dimension(Level level) {
        StackLayout.Layer layer = layer(level);
        return layer == null ? level.dimension() : StackLayout.dimensionOf(layer);
    }

    /** The type the given level amounts to here: its band's own, when in one. */
    public static DimensionType type(Level level) {
        StackLayout.Layer layer = layer(level);
        // typeOf may yield null, in which case the level's own type is used.
        DimensionType type = layer == null ? null : StackLayout.typeOf(level, layer);
        return type == null ? level.dimensionType() : type;
    }
}
