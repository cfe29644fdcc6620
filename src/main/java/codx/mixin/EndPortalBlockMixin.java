/*
 * Replaces End portal destinations for portals that sit inside a band of a stacked level. A portal
 * in the band whose source is the End sends entities to the world respawn point, possibly in
 * another level, while a portal in any other band keeps entities in the same level and drops them
 * onto a fresh platform at the End spawn point raised by the End band's shift. Portals outside
 * every band, or stacks without an End band, fall back to the vanilla destination.
 */
package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.PortalBands;
import codx.customchunks.Stacks;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EndPortalBlock;
import net.minecraft.world.level.levelgen.feature.EndPlatformFeature;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Routes End portals in a stack: from the End band home, from any other band to the End band. */
@Mixin(EndPortalBlock.class)
public class EndPortalBlockMixin {
    @Inject(method = "getPortalDestination", at = @At("HEAD"), cancellable = true)
    private void customchunks$betweenBands(ServerLevel currentLevel, Entity entity, BlockPos portalEntryPos,
                                           CallbackInfoReturnable<@Nullable TeleportTransition> info) {
        Band here = Stacks.bandAt(currentLevel, portalEntryPos.getY());
        // Outside every band vanilla computes the destination.
        if (here == null) return;

        // Leaving the End band goes to the respawn point.
        if (here.source() == Level.END) {
            LevelData.RespawnData respawn = currentLevel.getRespawnData();
            ServerLevel newLevel = currentLevel.getServer().getLevel(respawn.dimension());
            if (newLevel == null) {
                // A respawn dimension the server does not have yields a null transition.
                info.setReturnValue(null);
            } else if (entity instanceof ServerPlayer player) {
                // Players go through their own respawn lookup rather than the shared respawn data.
                info.setReturnValue(player.findRespawnPositionAndUseSpawnBlock(
                        false, TeleportTransition.DO_NOTHING));
            } else {
                Vec3 spawn = Vec3.atBottomCenterOf(entity.adjustSpawnLocation(newLevel, respawn.pos()));
                info.setReturnValue(new TeleportTransition(newLevel, spawn, Vec3.ZERO, respawn.yaw(),
                        respawn.pitch(), Relative.union(Relative.DELTA, Relative.ROTATION),
                        TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET)));
            }
            // Returning here keeps the End band's exit from reaching the platform code below.
            return;
        }

        // Otherwise arrive on a platform in the End band.
        Band end = PortalBands.bandOf(currentLevel, Level.END);
        if (end == null) return;

        // Example: with a shift of 256 the spawn point rises 256 blocks, and the platform is built
        // one block under the resulting spawn block.
        Vec3 spawn = Vec3.atBottomCenterOf(ServerLevel.END_SPAWN_POINT.above(end.shift()));
        EndPlatformFeature.createEndPlatform(currentLevel, BlockPos.containing(spawn).below(), true);
        // Players arrive one block lower than other entities.
        if (entity instanceof ServerPlayer) spawn = spawn.subtract(0, 1, 0);

        // The destination is the current level because the End band lies inside it; yaw is set
        // absolutely to face west, while only pitch and motion stay relative.
        info.setReturnValue(new TeleportTransition(currentLevel, spawn, Vec3.ZERO, Direction.WEST.toYRot(), 0,
                Relative.union(Relative.DELTA, Set.of(Relative.X_ROT)),
                TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET)));
    }
}
