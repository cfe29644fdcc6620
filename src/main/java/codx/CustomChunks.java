/*
 * Registers the stacked chunk generator and biome source, binds every stack as the server starts,
 * starts the band heightmap, event and identity hooks, and sends clients the server's stack
 * layouts during configuration. The codecs are registered in onInitialize, while the stacks are
 * only bound at SERVER_STARTING, so a level's generator can be decoded before its bands exist. The
 * optional self test runs last, after all the other hooks are in place.
 */
package codx;

import codx.customchunks.BandEvents;
import codx.customchunks.BandIdentity;
import codx.customchunks.SelfTest;
import codx.customchunks.StackBuilder;
import codx.customchunks.StackLayout;
import codx.customchunks.StackLayoutPayload;
import codx.customchunks.gen.BandHeightmaps;
import codx.customchunks.gen.StackedBiomeSource;
import codx.customchunks.gen.StackedChunkGenerator;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomChunks implements ModInitializer {
    public static final String MOD_ID = "customchunks";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // Both codecs use the same id, "customchunks:stacked", but in separate registries, so a
        // dimension can name that id for its generator and for its biome source.
        Registry.register(BuiltInRegistries.CHUNK_GENERATOR, id("stacked"), StackedChunkGenerator.CODEC);
        Registry.register(BuiltInRegistries.BIOME_SOURCE, id("stacked"), StackedBiomeSource.CODEC);

        // Stacks are built once per server start, before the levels are, so every stacked
        // generator has its bands when its level first asks for them.
        ServerLifecycleEvents.SERVER_STARTING.register(StackBuilder::bindAll);

        BandHeightmaps.init();
        BandEvents.init();
        BandIdentity.init();

        // Send each connecting client the server's stack layouts during configuration.
        PayloadTypeRegistry.clientboundConfiguration()
                .register(StackLayoutPayload.TYPE, StackLayoutPayload.STREAM_CODEC);
        // canSend is false for a client that has not announced a receiver for this payload type,
        // and that client is sent nothing.
        ServerConfigurationConnectionEvents.CONFIGURE.register((handler, server) -> {
            if (ServerConfigurationNetworking.canSend(handler, StackLayoutPayload.TYPE)) {
                // One payload goes out per entry of the map, pairing a level with its layout; an
                // empty map sends nothing.
                StackLayout.serverLayouts().forEach((level, layout) ->
                        ServerConfigurationNetworking.send(handler, new StackLayoutPayload(level, layout)));
            }
        });

        // Boolean.getBoolean reads a JVM system property, so this runs only when started with
        // -Dcustomchunks.selftest=true.
        if (Boolean.getBoolean("customchunks.selftest")) {
            SelfTest.init();
        }
    }

    /**
     * For example, id("stacked") gives customchunks:stacked.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
