package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.gen.StackedChunkGenerator;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerChunkCache.class)
public abstract class ServerChunkCacheMixin {
    @Shadow public abstract ChunkGenerator getGenerator();

    /**
     * The stacked level has no structure sets of its own, so while a band is searched its
     * placements are the band's own, as StructureCheckMixin judges generation by the band's generator.
     */
    @Inject(method = "getGeneratorState", at = @At("HEAD"), cancellable = true)
    private void customchunks$bandState(CallbackInfoReturnable<ChunkGeneratorStructureState> info) {
        Band band = StackedChunkGenerator.searching();
        if (band != null && getGenerator() instanceof StackedChunkGenerator) info.setReturnValue(band.structureState());
    }
}
