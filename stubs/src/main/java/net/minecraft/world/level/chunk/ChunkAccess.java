// Stand-in for Minecraft's ChunkAccess: a 16-wide column of sections with heightmaps, block entities, structures and ticks.
package net.minecraft.world.level.chunk;
import it.unimi.dsi.fastutil.longs.*;
import it.unimi.dsi.fastutil.shorts.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.attachment.v1.*;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.*;
import net.minecraft.world.level.lighting.ChunkSkyLightSources;
import net.minecraft.world.level.material.*;
import net.minecraft.world.ticks.TickContainerAccess;
import org.jspecify.annotations.Nullable;
public abstract class ChunkAccess implements BlockGetter, AttachmentTarget {
	protected final ChunkPos chunkPos;
	protected final LevelHeightAccessor levelHeightAccessor;
	protected final LevelChunkSection[] sections;
	protected final ShortList[] postProcessing;
	protected final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
	protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new ConcurrentHashMap<>();
	private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
	private final Map<Structure, StructureStart> structureStarts = new ConcurrentHashMap<>();
	private final Map<Structure, LongSet> structuresRefences = new ConcurrentHashMap<>();
	private final Map<AttachmentType<?>, Object> attachments = new ConcurrentHashMap<>();
	private final ChunkSkyLightSources skyLightSources;
	private volatile boolean unsaved;
	protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor, PalettedContainerFactory containerFactory,
			LevelChunkSection @Nullable [] sections) {
		this.chunkPos = chunkPos;
		this.levelHeightAccessor = levelHeightAccessor;
		int count = levelHeightAccessor.getSectionsCount();
		this.sections = new LevelChunkSection[count];
		this.postProcessing = new ShortList[count];
		for (int i = 0; i < count; i++)
			this.sections[i] = sections != null && i < sections.length && sections[i] != null ? sections[i] : new LevelChunkSection(containerFactory);
		this.skyLightSources = new ChunkSkyLightSources(levelHeightAccessor);
	}
	public ChunkPos getPos() { return chunkPos; }
	@Override public int getMinY() { return levelHeightAccessor.getMinY(); }
	@Override public int getHeight() { return levelHeightAccessor.getHeight(); }
	public LevelChunkSection[] getSections() { return sections; }
	public LevelChunkSection getSection(int index) { return sections[index]; }
	public int getHighestFilledSectionIndex() {
		int i = sections.length - 1;
		while (i >= 0 && sections[i].hasOnlyAir()) i--;
		return i;
	}
	public int getHighestSectionPosition() {
		int index = getHighestFilledSectionIndex();
		return index < 0 ? getMinY() : getSectionYFromSectionIndex(index) << 4;
	}
	@Override public BlockState getBlockState(BlockPos pos) {
		int y = pos.getY();
		if (isOutsideBuildHeight(y)) return Blocks.VOID_AIR.defaultBlockState();
		return sections[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
	}
	@Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
	public abstract @Nullable BlockState setBlockState(BlockPos pos, BlockState state, @Block.UpdateFlags int flags);
	protected @Nullable BlockState setInSection(BlockPos pos, BlockState state) {
		int y = pos.getY();
		if (isOutsideBuildHeight(y)) return null;
		int x = pos.getX() & 15, z = pos.getZ() & 15;
		BlockState old = sections[getSectionIndex(y)].setBlockState(x, y & 15, z, state);
		if (old == state) return null;
		synchronized (heightmaps) { for (Heightmap heightmap : heightmaps.values()) heightmap.update(x, y, z, state); }
		markUnsaved();
		return old;
	}
	public int getHeight(Heightmap.Types type, int x, int z) {
		synchronized (heightmaps) {
			return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t)).getFirstAvailable(x & 15, z & 15) - 1;
		}
	}
	public @Nullable Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
		int minQuart = QuartPos.fromBlock(getMinY()), y = Math.clamp(quartY, minQuart, minQuart + (getHeight() >> 2) - 1);
		return sections[getSectionIndex(QuartPos.toBlock(y))].getNoiseBiome(quartX & 3, y & 3, quartZ & 3);
	}
	/**
	 * Takes no climate sampler, unlike Minecraft's, which passes one to the resolver for every
	 * biome.
	 */
	public void fillBiomesFromNoise(BiomeResolver resolver) {
		int quartX = QuartPos.fromBlock(chunkPos.getMinBlockX()), quartZ = QuartPos.fromBlock(chunkPos.getMinBlockZ());
		for (int i = 0; i < sections.length; i++) {
			int quartY = QuartPos.fromBlock(getSectionYFromSectionIndex(i) << 4);
			for (int j = 0; j < 64; j++) sections[i].setBiome(j & 3, j >> 4, j >> 2 & 3, resolver.getNoiseBiome(quartX + (j & 3), quartY + (j >> 4), quartZ + (j >> 2 & 3)));
		}
	}
	public ShortList[] getPostProcessing() { return postProcessing; }
	public void markPosForPostProcessing(BlockPos pos) {
		if (isOutsideBuildHeight(pos.getY())) return;
		int packed = (pos.getX() & 15) | (pos.getY() & 15) << 4 | (pos.getZ() & 15) << 8;
		addPackedPostProcess(ShortList.of((short) packed), getSectionIndex(pos.getY()));
	}
	public void addPackedPostProcess(ShortList packed, int sectionIndex) {
		synchronized (postProcessing) {
			if (postProcessing[sectionIndex] == null) postProcessing[sectionIndex] = new ShortArrayList();
			for (short value : packed) { if (!postProcessing[sectionIndex].contains(value)) postProcessing[sectionIndex].add(value); }
		}
	}
	@Override public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
	public void setBlockEntity(BlockEntity blockEntity) {
		blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
		markUnsaved();
	}
	public void removeBlockEntity(BlockPos pos) { blockEntities.remove(pos); pendingBlockEntities.remove(pos); markUnsaved(); }
	public void setBlockEntityNbt(CompoundTag tag) {
		pendingBlockEntities.put(new BlockPos(tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0)), tag);
		markUnsaved();
	}
	public @Nullable CompoundTag getBlockEntityNbt(BlockPos pos) { return pendingBlockEntities.get(pos); }
	public abstract void addEntity(Entity entity);
	public abstract TickContainerAccess<Block> getBlockTicks();
	public abstract TickContainerAccess<Fluid> getFluidTicks();
	public abstract ChunkStatus getPersistedStatus();
	public void markUnsaved() { unsaved = true; }
	public boolean isUnsaved() { return unsaved; }
	public @Nullable StructureStart getStartForStructure(Structure structure) { return structureStarts.get(structure); }
	public void setStartForStructure(Structure structure, StructureStart start) { structureStarts.put(structure, start); markUnsaved(); }
	public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(structureStarts); }
	public LongSet getReferencesForStructure(Structure structure) { return structuresRefences.getOrDefault(structure, LongSet.of()); }
	public void addReferenceForStructure(Structure structure, long reference) {
		structuresRefences.computeIfAbsent(structure, key -> LongSets.synchronize(new LongOpenHashSet())).add(reference);
		markUnsaved();
	}
	public Map<Structure, LongSet> getAllReferences() { return Collections.unmodifiableMap(structuresRefences); }
	public ChunkSkyLightSources getSkyLightSources() { return skyLightSources; }
	public void initializeLightSources() { skyLightSources.fillFrom(this); }
	@Override public Map<AttachmentType<?>, Object> attachmentMap() { return attachments; }
	protected void copyFrom(ChunkAccess other) {
		blockEntities.putAll(other.blockEntities);
		pendingBlockEntities.putAll(other.pendingBlockEntities);
		structureStarts.putAll(other.structureStarts);
		structuresRefences.putAll(other.structuresRefences);
		attachments.putAll(other.attachments);
		System.arraycopy(other.postProcessing, 0, postProcessing, 0, Math.min(postProcessing.length, other.postProcessing.length));
	}
}
