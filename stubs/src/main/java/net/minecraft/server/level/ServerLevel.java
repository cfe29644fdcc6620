// Stand-in for Minecraft's ServerLevel: one dimension on the server, with its chunks, entities and ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.portal.PortalForcer;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.ticks.LevelTicks;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel, ServerLevelAccessor {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);
    private static final int MAX_SCHEDULED_TICKS = 65536;

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager;
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();
    private final PortalForcer portalForcer;
    private final LevelTicks<Block> blockTicks = new LevelTicks<>();
    private final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final List<Entity> entities = new ArrayList<>();
    private final BiomeManager biomeManager;
    private int randomTickSpeed = 3;
    private @Nullable EnderDragonFight dragonFight;
    private @Nullable EnvironmentAttributeSystem environmentAttributes;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelStem stem) {
        super(dimension, stem.type(), server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, stem.generator());
        this.structureManager = new StructureManager(this);
        this.portalForcer = new PortalForcer(this);
        this.biomeManager = new BiomeManager(this::biomeAt, getSeed());
        if (dimensionType().hasEnderDragonFight()) {
            EnderDragonFight fight = dataStorage.computeIfAbsent(EnderDragonFight.TYPE);
            fight.init(this, getSeed(), BlockPos.ZERO);
            this.dragonFight = fight;
        }
    }

    private Holder<Biome> biomeAt(int quartX, int quartY, int quartZ) {
        return getChunk(SectionPos.blockToSectionCoord(quartX << 2), SectionPos.blockToSectionCoord(quartZ << 2))
            .getNoiseBiome(quartX, quartY, quartZ);
    }

    public void tick(BooleanSupplier hasTime) {
        long time = getGameTime();
        blockTicks.tick(time, MAX_SCHEDULED_TICKS, this::tickBlock);
        fluidTicks.tick(time, MAX_SCHEDULED_TICKS, this::tickFluid);
        chunkSource.tick(hasTime, true);
        if (dragonFight != null) {
            dragonFight.tick();
        }
        List<Entity> riding = new ArrayList<>();
        for (Entity entity : entities) {
            riding.addAll(entity.getPassengers());
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved() && !riding.contains(entity)) {
                tickNonPassenger(entity);
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    public void tickNonPassenger(Entity entity) {
        entity.tick();
        for (Entity passenger : entity.getPassengers()) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickPassenger(Entity vehicle, Entity entity) {
        if (entity.isRemoved()) {
            return;
        }
        entity.tick();
        for (Entity passenger : entity.getPassengers()) {
            tickPassenger(entity, passenger);
        }
    }

    private void tickBlock(BlockPos pos, Block block) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) {
            state.tick(this, pos, getRandom());
        }
    }

    private void tickFluid(BlockPos pos, Fluid fluid) {
        FluidState state = getFluidState(pos);
        if (state.is(fluid)) {
            state.tick(this, pos, getBlockState(pos));
        }
    }

    // Random ticks: randomTickSpeed random blocks in every non-empty section of the chunk.
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) {
        ChunkPos pos = chunk.getPos();
        RandomSource random = getRandom();
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            if (section.hasOnlyAir()) {
                continue;
            }
            int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(index));
            for (int i = 0; i < randomTickSpeed; i++) {
                int bits = random.nextInt(4096);
                int x = bits & 15;
                int z = (bits >> 4) & 15;
                int y = bits >> 8;
                BlockPos at = new BlockPos(pos.getMinBlockX() + x, baseY + y, pos.getMinBlockZ() + z);
                BlockState state = section.getBlockState(x, y, z);
                if (state.isRandomlyTicking()) {
                    state.randomTick(this, at, random);
                }
                FluidState fluid = state.getFluidState();
                if (fluid.isRandomlyTicking()) {
                    fluid.randomTick(this, at, random);
                }
            }
        }
    }

    int randomTickSpeed() {
        return randomTickSpeed;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return (LevelChunk) chunkSource.getChunk(x, z, ChunkStatus.FULL, true);
    }

    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean create) {
        return chunkSource.getChunk(x, z, status, create);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return chunkSource.hasChunk(x, z);
    }

    public void setChunkForced(int x, int z, boolean forced) {
        chunkSource.setChunkForced(x, z, forced);
    }

    @Override
    public BiomeManager getBiomeManager() {
        return biomeManager;
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return chunkSource.getLightEngine();
    }

    @Override
    public LevelData getLevelData() {
        return server.getLevelData();
    }

    public LevelData.RespawnData getRespawnData() {
        return getLevelData().getRespawnData();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public long getSeed() {
        return server.getWorldGenSettings().options().seed();
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public @Nullable EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    public void setDragonFight(@Nullable EnderDragonFight fight) {
        this.dragonFight = fight;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public PortalForcer getPortalForcer() {
        return portalForcer;
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    public LevelTicks<Fluid> getFluidTicks() {
        return fluidTicks;
    }

    public EnvironmentAttributeSystem environmentAttributes() {
        if (environmentAttributes == null) {
            environmentAttributes = EnvironmentAttributeSystem.create(this);
        }
        return environmentAttributes;
    }
}
