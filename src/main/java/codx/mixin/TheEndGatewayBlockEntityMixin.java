/*
 * Makes End gateway teleport searches work inside a band of a stacked level. getPortalPosition is
 * wrapped so that, when the entry Y falls in a band, the original runs inside PortalBands.within.
 * While it runs, PortalBands.target() returns that band, and the remaining hooks read it. Those
 * hooks report the band's source dimension, confine section scans and block searches to the band's
 * height range, and shift fixed island heights into the band. When target() is null, each hook
 * returns the vanilla value.
 */
package codx.mixin;

import codx.customchunks.Band;
import codx.customchunks.PortalBands;
import codx.customchunks.Stacks;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TheEndGatewayBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(TheEndGatewayBlockEntity.class)
public class TheEndGatewayBlockEntityMixin {

    @WrapMethod(method = "getPortalPosition")
    private Vec3 customchunks$inBand(ServerLevel currentLevel, BlockPos portalEntryPos, Operation<Vec3> original) {
        // Only the entry Y is used to pick the band, and a null band means the position lies in no
        // band, so the vanilla search runs as is.
        Band band = Stacks.bandAt(currentLevel, portalEntryPos.getY());
        if (band == null) return original.call(currentLevel, portalEntryPos);
        return PortalBands.within(band, () -> original.call(currentLevel, portalEntryPos));
    }

    @WrapOperation(method = "getPortalPosition", at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;dimension()Lnet/minecraft/resources/ResourceKey;"))
    private ResourceKey<Level> customchunks$dimension(ServerLevel instance, Operation<ResourceKey<Level>> original) {
        Band band = PortalBands.target();
        // Inside getPortalPosition, code that asks for the level's dimension sees the band's
        // source key instead.
        return band == null ? original.call(instance) : band.source();
    }

    @WrapOperation(method = "isChunkEmpty", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/LevelChunk;getHighestFilledSectionIndex()I"))
    private static int customchunks$emptyInBand(LevelChunk chunk, Operation<Integer> original) {
        Band band = PortalBands.target();
        // The band scan returns -1 when every section in the band holds only air, the same value
        // the wrapped method gives for a chunk with no filled sections.
        return band == null ? original.call(chunk) : customchunks$highestInBand(chunk, band);
    }

    /**
     * Uses the highest non-empty section within the band, or the band's {@code minY} when all of
     * its sections are empty.
     */
    @WrapOperation(method = "findValidSpawnInChunk", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/LevelChunk;getHighestSectionPosition()I"))
    private static int customchunks$topInBand(LevelChunk chunk, Operation<Integer> original) {
        Band band = PortalBands.target();
        if (band == null) return original.call(chunk);
        int section = customchunks$highestInBand(chunk, band);
        // Turns the section index into the block Y at that section's bottom, so section Y 3 gives
        // 48.
        return section == -1 ? band.minY() : chunk.getSectionYFromSectionIndex(section) << 4;
    }

    /** Treats the search's lower height limit as band-relative. */
    @ModifyConstant(method = "findValidSpawnInChunk", constant = @Constant(intValue = 30))
    private static int customchunks$lowestIsland(int base) {
        Band band = PortalBands.target();
        return band == null ? base : band.toAbsolute(base);
    }

    /** Shifts the new island's height into the band. */
    @ModifyConstant(method = "findOrCreateValidTeleportPos", constant = @Constant(doubleValue = 75.0))
    private static double customchunks$newIsland(double base) {
        Band band = PortalBands.target();
        // For example, a band shift of 256 makes the new island be placed at 331 instead of 75.
        return band == null ? base : base + band.shift();
    }

    @WrapOperation(method = "findTallestBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/BlockGetter;getMaxY()I"))
    private static int customchunks$top(BlockGetter instance, Operation<Integer> original) {
        Band band = PortalBands.target();
        // The tallest-block scan starts at the band's top block, one below its exclusive upper
        // bound, and stops at the band's minY below.
        return band == null ? original.call(instance) : band.maxYExclusive() - 1;
    }

    @WrapOperation(method = "findTallestBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/BlockGetter;getMinY()I"))
    private static int customchunks$floor(BlockGetter instance, Operation<Integer> original) {
        Band band = PortalBands.target();
        return band == null ? original.call(instance) : band.minY();
    }

    private static int customchunks$highestInBand(LevelChunk chunk, Band band) {
        // Walks down from the section holding the band's top block to the one holding minY, so the
        // first non-air section found is the highest. For example, with minY 0 and maxYExclusive
        // 128 in a chunk whose bottom is -64, it scans indices 11 down to 4.
        for (int section = chunk.getSectionIndex(band.maxYExclusive() - 1); section >= chunk.getSectionIndex(band.minY()); section--) {
            if (!chunk.getSection(section).hasOnlyAir()) return section;
        }
        return -1;
    }
}
