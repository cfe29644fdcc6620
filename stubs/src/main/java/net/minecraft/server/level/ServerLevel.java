// Stand-in for Minecraft's ServerLevel: one dimension on the server, with its chunks, entities and ticks.
package net.minecraft.server.level;

import java.util.*;
import java.util.function.BooleanSupplier;

import net.minecraft.core.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.StructureCheck;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.*;
import net.minecraft.world.level.portal.PortalForcer;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level implements WorldGenLevel, ServerLevelAccessor {
	public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

	private final MinecraftServer server;
	private final ServerChunkCache chunkSource;
	private final DimensionDataStorage dataStorage = new DimensionDataStorage();
	private final StructureManager structureManager = new StructureManager(this);
	private final WorldBorder worldBorder = new WorldBorder();
	private final GameRules gameRules = new GameRules();
	private final PortalForcer portalForcer = new PortalForcer(this);
	private final LevelTicks<Block> blockTicks = new LevelTicks<>();
	private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
	private final List<Entity> entities = new ArrayList<>();
	private final BiomeManager biomeManager;
	private EnderDragonFight dragonFight;
	private EnvironmentAttributeSystem environmentAttributes;
	private final StructureCheck structureCheck;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem) {
		super(dimension, stem.type(), server.registryAccess(), false);
		this.server = server;
		this.chunkSource = new ServerChunkCache(this, stem.generator());
		this.structureCheck = new StructureCheck(server.registryAccess(), new StructureTemplateManager(), stem.generator(), getSeed(), chunkSource.chunkMap.randomState(), this);
		this.biomeManager = new BiomeManager((x, y, z) -> getChunk(x >> 2, z >> 2).getNoiseBiome(x, y, z), getSeed());
		if (dimensionType().hasEnderDragonFight()) {
			dragonFight = dataStorage.computeIfAbsent(EnderDragonFight.TYPE);
			dragonFight.init(this, getSeed(), BlockPos.ZERO);
		}
	}

	/**
	 * Unlike Minecraft, this tick advances neither game time, day time, weather nor the world
	 * border.
	 */
	public void tick(BooleanSupplier hasTime) {
		blockTicks.tick(getGameTime(), 65536, this::tickBlock);
		fluidTicks.tick(getGameTime(), 65536, this::tickFluid);
		chunkSource.tick(hasTime, true);
		if (dragonFight != null) dragonFight.tick();
		List<Entity> riding = new ArrayList<>();
		for (Entity entity : entities) riding.addAll(entity.getPassengers());
		for (Entity entity : new ArrayList<>(entities)) {
			if (!entity.isRemoved() && !riding.contains(entity)) tickNonPassenger(entity);
		}
		entities.removeIf(entity -> entity.isRemoved() || entity.level() != this);
	}

	public void tickNonPassenger(Entity entity) {
		entity.tick();
		for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
	}

	private void tickPassenger(Entity vehicle, Entity entity) {
		if (entity.isRemoved()) return;
		entity.tick();
		for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
	}

	private void tickBlock(BlockPos pos, Block block) {
		BlockState state = getBlockState(pos);
		if (state.is(block)) state.tick(this, pos, getRandom());
	}

	private void tickFluid(BlockPos pos, Fluid fluid) {
		FluidState state = getFluidState(pos);
		if (state.is(fluid)) state.tick(this, pos, getBlockState(pos));
	}

	// Random ticks: randomTickSpeed random blocks in every non-empty section of the chunk.
	public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
		RandomSource random = getRandom();
		LevelChunkSection[] sections = chunk.getSections();
		for (int index = 0; index < sections.length; index++) {
			// Minecraft skips sections without randomly ticking blocks and also runs lightning and
			// snow or ice per chunk, which this stub leaves out.
			if (sections[index].hasOnlyAir()) continue;
			for (int i = 0; i < randomTickSpeed; i++) {
				int bits = random.nextInt(4096), x = bits & 15, z = (bits >> 4) & 15, y = bits >> 8;
				BlockPos at = new BlockPos(chunk.getPos().getMinBlockX() + x, SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(index)) + y, chunk.getPos().getMinBlockZ() + z);
				BlockState state = sections[index].getBlockState(x, y, z);
				if (state.isRandomlyTicking()) state.randomTick(this, at, random);
				FluidState fluid = state.getFluidState();
				if (fluid.isRandomlyTicking()) fluid.randomTick(this, at, random);
			}
		}
	}

	public MinecraftServer getServer() { return server; }
	public ServerLevel getLevel() { return this; }
	public ServerChunkCache getChunkSource() { return chunkSource; }
	public LevelChunk getChunk(int x, int z) { return (LevelChunk) chunkSource.getChunk(x, z, ChunkStatus.FULL, true); }
	public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) { return chunkSource.getChunk(x, z, status, create); }
	public boolean hasChunk(int x, int z) { return chunkSource.hasChunk(x, z); }
	public void setChunkForced(int x, int z, boolean forced) { chunkSource.setChunkForced(x, z, forced); }
	public BiomeManager getBiomeManager() { return biomeManager; }
	public LevelLightEngine getLightEngine() { return chunkSource.getLightEngine(); }
	public LevelData getLevelData() { return server.getLevelData(); }
	public LevelData.RespawnData getRespawnData() { return getLevelData().getRespawnData(); }
	public Iterable<Entity> getAllEntities() { return new ArrayList<>(entities); }
	public long getSeed() { return server.getWorldGenSettings().options().seed(); }
	public StructureManager structureManager() { return structureManager; }
	public StructureCheck getStructureCheck() { return structureCheck; }
	public EnderDragonFight getDragonFight() { return dragonFight; }
	public void setDragonFight(EnderDragonFight fight) { this.dragonFight = fight; }
	public DimensionDataStorage getDataStorage() { return dataStorage; }
	public GameRules getGameRules() { return gameRules; }
	public WorldBorder getWorldBorder() { return worldBorder; }
	public PortalForcer getPortalForcer() { return portalForcer; }
	public LevelTicks<Block> getBlockTicks() { return blockTicks; }
	public LevelTicks<Fluid> getFluidTicks() { return fluidTicks; }

	public boolean addFreshEntity(Entity entity) {
		// Found through the list's contains; Minecraft also refuses removed entities and any whose
		// UUID is already loaded.
		if (entities.contains(entity)) return false;
		return entities.add(entity);
	}

	public EnvironmentAttributeSystem environmentAttributes() {
		if (environmentAttributes == null) environmentAttributes = EnvironmentAttributeSystem.create(this);
		return environmentAttributes;
	}
}
