/*
 * Lets callers attach a table of per-band mob counts to a natural-spawn state through
 * BandSpawning.State, and the table must be set before the cap checks run for it to have any
 * effect. Once it is set, both cap checks and the post-spawn hook read that same map. The local
 * check also needs BandSpawning.spawning() to name the band being filled. Without a table, every
 * hook falls through to the vanilla code.
 */
package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.BandSpawning;

import java.util.Map;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Splits the natural-spawn mob cap per band when band counts are attached: the global check passes
 * if any band has room, the local check uses the band currently spawning.
 */
@Mixin(NaturalSpawner.SpawnState.class)
public class SpawnStateMixin implements BandSpawning.State {

    /**
     * Count of chunks eligible for spawning in this state, which scales every band's cap.
     */
    @Shadow
    private @Final int spawnableChunkCount;

    /**
     * Null until the setter is called, and null sends every hook back to vanilla behaviour. The
     * setter stores the given map by reference.
     */
    @Unique
    private @Nullable Map<Band, BandSpawning.Counts> customchunks$bands;

    @Override
    public @Nullable Map<Band, BandSpawning.Counts> customchunks$bands() {
        return customchunks$bands;
    }

    @Override
    public void customchunks$bands(Map<Band, BandSpawning.Counts> bands) {
        customchunks$bands = bands;
    }

    @Unique
    private boolean customchunks$room(BandSpawning.Counts counts, MobCategory category) {
        // Integer math: the per-chunk limit times the spawnable chunk count, divided by 289. For
        // example, a limit of 70 with 289 chunks gives 70, so the band has room while it holds at
        // most 69 mobs of that category.
        return counts.mobs.getInt(category) < category.getMaxInstancesPerChunk() * spawnableChunkCount / 289;
    }

    @Inject(method = "canSpawnForCategoryGlobal", at = @At("HEAD"), cancellable = true)
    private void customchunks$anyBand(MobCategory category, CallbackInfoReturnable<Boolean> info) {
        if (customchunks$bands != null) {
            // An empty map yields false here, because anyMatch on an empty stream is false.
            info.setReturnValue(customchunks$bands.values().stream()
                .anyMatch(counts -> customchunks$room(counts, category)));
        }
    }

    @Inject(method = "canSpawnForCategoryLocal", at = @At("HEAD"), cancellable = true)
    private void customchunks$thisBand(MobCategory category, ChunkPos origin, CallbackInfoReturnable<Boolean> info) {
        Band band = BandSpawning.spawning();
        // Falls back to vanilla when no table is attached, when no band is spawning, or when the
        // spawning band has no entry in the table.
        BandSpawning.Counts counts = customchunks$bands == null || band == null ? null : customchunks$bands.get(band);
        if (counts != null) {
            info.setReturnValue(customchunks$room(counts, category) && counts.nearPlayers.canSpawn(category, origin));
        }
    }

    /**
     * Counts a freshly spawned mob in every band whose height range contains it.
     */
    @Inject(method = "afterSpawn", at = @At("TAIL"))
    private void customchunks$countInBand(Mob mob, ChunkAccess chunk, CallbackInfo info) {
        if (customchunks$bands == null) return;
        for (var entry : customchunks$bands.entrySet()) {
            // A mob whose Y lies in several overlapping bands is counted in each of them.
            if (entry.getKey().contains(mob.getBlockY())) {
                entry.getValue().mobs.addTo(mob.getType().getCategory(), 1);
                // Also record the mob per chunk for the band's near-player check.
                entry.getValue().nearPlayers.addMob(ChunkPos.containing(mob.blockPosition()), mob.getType().getCategory());
            }
        }
    }
}
