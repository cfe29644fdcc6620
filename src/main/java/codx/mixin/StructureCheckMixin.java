/*
 * During a band search in a level that uses the stacked generator, replaces the
 * structure-placement test with one run against the band's own generator, biome source, random
 * state and local height. The shadowed fields supply the registry, template manager and seed the
 * vanilla check would use. Outside a band search, or with any other generator, the vanilla method
 * runs unchanged.
 */
package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.gen.StackedChunkGenerator;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.densityfunction.SamplerContext;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StructureCheck.class)
public class StructureCheckMixin {

    @Shadow private @Final RegistryAccess registryAccess;
    @Shadow private @Final StructureTemplateManager structureTemplateManager;
    @Shadow private @Final ChunkGenerator chunkGenerator;
    @Shadow private @Final long seed;

    @Inject(method = "canCreateStructure", at = @At("HEAD"), cancellable = true)
    private void customchunks$inBand(ChunkPos chunkPos, Structure structure, CallbackInfoReturnable<Boolean> info) {
        Band band = StackedChunkGenerator.searching();
        if (band == null || !(chunkGenerator instanceof StackedChunkGenerator)) return;
        // A new climate sampler with caches enabled is built from the band's random state on each
        // call, and the biome filter is the structure's own biome set.
        var context = new Structure.GenerationContext(
            registryAccess,
            band.generator(),
            band.generator().getBiomeSource(),
            band.randomState().createClimateSampler(SamplerContext.builder().enableCaches().build()),
            band.randomState(),
            structureTemplateManager,
            seed,
            chunkPos,
            band.localHeight(),
            structure.biomes()::contains
        );
        // True only when the structure finds a generation point for this chunk under the band's
        // context.
        info.setReturnValue(structure.findValidGenerationPoint(context).isPresent());
    }
}
