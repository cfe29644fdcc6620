package codx.customchunks.gen;

import codx.customchunks.Band;
import codx.customchunks.Stack;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.ProtoChunkTicks;
import net.minecraft.world.ticks.TickContainerAccess;

import org.jspecify.annotations.Nullable;

/**
 * The chunk a band's generator fills: at band coordinates, backed by one absolute chunk of a big
 * dimension, with every coordinate it touches shifted onto the band's slab.
 *
 * <p>Heights are answered in the band's local coordinates, so each band's heightmaps describe its
 * own zone.
 */
final class BandChunk extends ProtoChunk {
    private final ChunkAccess stacked;
    private final Band band;
    private final ShiftedTicks<Block> blockTicks;
    private final ShiftedTicks<Fluid> fluidTicks;
    private final ServerLevel level;

    BandChunk(ChunkAccess stacked, Band band, Stack stack, ServerLevel level) {
        // The sections view shares the slab's section objects: in-place writes at band coordinates
        // land on the absolute sections without copying anything back.
        super(stacked.getPos(), UpgradeData.EMPTY,
                slice(stacked, band),
                new ProtoChunkTicks<>(), new ProtoChunkTicks<>(),
                band.localHeight(), stack.containerFactory(), null);
        this.stacked = stacked;
        this.band = band;
        this.level = level;
        // Ticks scheduled at band coordinates are shifted by the band's shift onto the stacked
        // chunk's containers.
        this.blockTicks = new ShiftedTicks<>(stacked.getBlockTicks(), band.shift());
        this.fluidTicks = new ShiftedTicks<>(stacked.getFluidTicks(), band.shift());
    }

    private static LevelChunkSection[] slice(ChunkAccess stacked, Band band) {
        // copyOfRange copies only the array, so both chunks hold the same section objects. height
        // / 16 sections are taken, for example 48 blocks gives 3.
        int first = stacked.getSectionIndex(band.minY());
        return Arrays.copyOfRange(stacked.getSections(), first,
                first + band.height() / 16);
    }

    ChunkAccess stacked() {
        return stacked;
    }

    private BlockPos absolute(BlockPos local) {
        // With shift 256, local y 10 maps to absolute y 266.
        return local.above(band.shift());
    }

    @Override
    public @Nullable BlockState setBlockState(BlockPos pos, BlockState state, @Block.UpdateFlags int flags) {
        // Writes outside the band's own range are refused.
        if (isOutsideBuildHeight(pos.getY())) return Blocks.VOID_AIR.defaultBlockState();
        return stacked.setBlockState(absolute(pos), state, flags);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // BandChunks.height gives the first free y above the top block. getHeight reports the top
        // block itself, hence the -1.
        return BandChunks.height(stacked, band, type, x, z) - 1;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return stacked.getBlockEntity(absolute(pos));
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        if (blockEntity.getLevel() != null) {
            // A block entity bound to a level is passed on as NBT, so its stored y gets shifted.
            // The tag's y is shifted in setBlockEntityNbt, not here.
            setBlockEntityNbt(blockEntity.saveWithFullMetadata(blockEntity.getLevel().registryAccess()));
        } else {
            // An unbound one, as generation makes them, stands at its band-local position, which
            // cannot move; it is passed on as NBT as well, with the stacked level's registries.
            setBlockEntityNbt(blockEntity.saveWithFullMetadata(level.registryAccess()));
        }
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        stacked.removeBlockEntity(absolute(pos));
    }

    @Override
    public void setBlockEntityNbt(CompoundTag tag) {
        CompoundTag moved = tag.copy();
        // A missing y counts as 0. Copying leaves the caller's tag unchanged.
        moved.putInt("y", tag.getIntOr("y", 0) + band.shift());
        stacked.setBlockEntityNbt(moved);
    }

    @Override
    public @Nullable CompoundTag getBlockEntityNbt(BlockPos pos) {
        return stacked.getBlockEntityNbt(absolute(pos));
    }

    @Override
    public void markPosForPostProcessing(BlockPos pos) {
        stacked.markPosForPostProcessing(absolute(pos));
    }

    @Override
    public void addEntity(Entity entity) {
        // The caller's entity object is moved in place before the stacked chunk takes it.
        entity.setPos(entity.getX(), entity.getY() + band.shift(), entity.getZ());
        stacked.addEntity(entity);
    }

    @Override
    public TickContainerAccess<Block> getBlockTicks() {
        return blockTicks;
    }

    @Override
    public TickContainerAccess<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    @Override
    public ChunkStatus getPersistedStatus() {
        // Status and the dirty flag are the stacked chunk's, so saving follows the shared
        // sections.
        return stacked.getPersistedStatus();
    }

    @Override
    public void markUnsaved() {
        stacked.markUnsaved();
    }

    @Override
    public boolean isUnsaved() {
        return stacked.isUnsaved();
    }

    @Override
    public @Nullable StructureStart getStartForStructure(Structure structure) {
        // Starts are stored absolute; they read back band-local, or as absent if not this band's.
        return BandStructures.local(stacked.getStartForStructure(structure), band, level);
    }

    @Override
    public void setStartForStructure(Structure structure, StructureStart start) {
        // Invalid starts are stored as they are. Only valid ones get a shifted copy.
        stacked.setStartForStructure(structure,
                start.isValid() ? BandStructures.copy(start, band.shift(), level) : start);
    }

    @Override
    public Map<Structure, StructureStart> getAllStarts() {
        // Only the starts that have a band-local view in this band.
        Map<Structure, StructureStart> own = new HashMap<>();
        // The map is rebuilt on every call, so writes to it never reach the stacked chunk.
        stacked.getAllStarts().forEach((structure, start) -> {
            var local = BandStructures.local(start, band, level);
            if (local != null) own.put(structure, local);
        });
        return own;
    }

    @Override
    public LongSet getReferencesForStructure(Structure structure) {
        // References are packed chunk positions with no y, so they pass through unshifted.
        return stacked.getReferencesForStructure(structure);
    }

    @Override
    public void addReferenceForStructure(Structure structure, long reference) {
        stacked.addReferenceForStructure(structure, reference);
    }

    @Override
    public Map<Structure, LongSet> getAllReferences() {
        return stacked.getAllReferences();
    }
}
