/*
 * Static one-line wrappers that forward to a level's dimension key and dimension type, and to the
 * server's lookup of a level by key. The private constructor keeps the class from being
 * instantiated.
 */
package codx.probe;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Thin accessors over the dimension API of levels and the server.
 */
public final class DimensionProbe {

    private DimensionProbe() {}

    public static ResourceKey<Level> dimension(Level level) {
        return level.dimension();
    }

    public static DimensionType type(Level level) {
        return level.dimensionType();
    }

    /**
     * Whatever the server lookup returns for an unknown key is passed straight through.
     */
    public static ServerLevel level(MinecraftServer server, ResourceKey<Level> key) {
        return server.getLevel(key);
    }
}
