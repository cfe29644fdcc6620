/*
 * Runs after a server level finishes constructing and gives it an Ender Dragon fight when
 * DragonBands reports a fight band for it and no fight exists yet.
 */
package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.DragonBands;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.end.EnderDragonFight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// A level with a fight band and no dragon fight yet gets its own fight, centred at the
// band's shift.
@Mixin(ServerLevel.class)
public class ServerLevelMixin {

    @Inject(method = "<init>", at = @At("TAIL"))
    private void customchunks$fight(CallbackInfo info) {
        ServerLevel self = (ServerLevel) (Object) this;
        Band band = DragonBands.fightBand(self);
        if (band == null || self.getDragonFight() != null) return;

        // computeIfAbsent reuses fight data already in this level's data storage or creates a new
        // entry.
        EnderDragonFight fight = self.getDataStorage().computeIfAbsent(EnderDragonFight.TYPE);
        fight.init(self,
                self.getServer().getWorldGenSettings().options().seed(),
                new BlockPos(0, band.shift(), 0));
        self.setDragonFight(fight);
    }
}
