package codx.customchunks;

import codx.customchunks.gen.StackedChunkGenerator;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Player travel across bands of a stacked level: fires the vanilla
 * {@link CriteriaTriggers#CHANGED_DIMENSION} and {@link CriteriaTriggers#NETHER_TRAVEL}
 * triggers, and the {@link PlayerChangedBand} event for other code.
 */
public final class BandEvents {
    @FunctionalInterface
    public interface PlayerChangedBand {
        /** Server-side, after the advancement triggers have fired; {@code to} differs from {@code from}. */
        void onChangedBand(ServerPlayer player, ServerLevel level, ResourceKey<Level> from, ResourceKey<Level> to);
    }

    /**
     * The invoker calls every listener in registration order.
     */
    public static final Event<PlayerChangedBand> PLAYER_CHANGED_BAND =
            EventFactory.createArrayBacked(PlayerChangedBand.class, listeners -> (player, level, from, to) -> {
                for (PlayerChangedBand listener : listeners) {
                    listener.onChangedBand(player, level, from, to);
                }
            });

    private record Where(ServerLevel level, ResourceKey<Level> dimension) {
    }

    /**
     * The last band each player stood in, keyed by UUID and compared only within the same level.
     */
    private static final Map<UUID, Where> LAST = new ConcurrentHashMap<>();
    /** Where each player was standing when they last went overworld -> nether, for nether_travel. */
    private static final Map<UUID, Vec3> ENTERED_NETHER = new ConcurrentHashMap<>();

    private BandEvents() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(BandEvents::tick);
        // Cleared on stop so state from one server run never carries into the next in the same
        // JVM.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LAST.clear();
            ENTERED_NETHER.clear();
        });
    }

    private static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.level();
            // Forgetting players outside stacked levels means arriving in one records a first band
            // without firing.
            if (!(level.getChunkSource().getGenerator() instanceof StackedChunkGenerator)) {
                LAST.remove(player.getUUID());
                continue;
            }
            Band band = Stacks.bandAt(level, player.getBlockY());
            if (band == null) {
                // LAST is left untouched, so crossing a gap from band A to band B still compares
                // against A.
                continue; // between bands: not a transition
            }
            Where now = new Where(level, band.source());
            // On the first sighting before is null: the band is recorded and nothing fires.
            Where before = LAST.put(player.getUUID(), now);
            // A move between two different stacked levels is not a band change.
            if (before != null && before.level() == level && before.dimension() != now.dimension()) {
                changed(player, level, before.dimension(), now.dimension());
            }
        }
    }

    private static void changed(ServerPlayer player, ServerLevel level, ResourceKey<Level> from, ResourceKey<Level> to) {
        CriteriaTriggers.CHANGED_DIMENSION.trigger(player, from, to);
        // Remember the position on entering the nether band; returning straight to the
        // overworld band fires nether_travel. Leaving the nether anywhere forgets it.
        if (from == Level.OVERWORLD && to == Level.NETHER) {
            // Overwritten on each overworld-to-nether entry, so the latest entry point is used.
            ENTERED_NETHER.put(player.getUUID(), player.position());
        } else if (from == Level.NETHER && to == Level.OVERWORLD && ENTERED_NETHER.containsKey(player.getUUID())) {
            CriteriaTriggers.NETHER_TRAVEL.trigger(player, ENTERED_NETHER.get(player.getUUID()));
        }
        // Runs after the nether_travel check above, so a return to the overworld triggers first,
        // then forgets.
        if (to != Level.NETHER) {
            ENTERED_NETHER.remove(player.getUUID());
        }
        // Listeners run after both advancement triggers have fired.
        PLAYER_CHANGED_BAND.invoker().onChangedBand(player, level, from, to);
    }
}
