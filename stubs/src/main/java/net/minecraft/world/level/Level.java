// Stand-in for Minecraft's Level: one dimension's blocks, chunks and light, shared by server and client levels.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.clock.ClockManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelAccessor {
	public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

	private final ResourceKey<Level> dimension;
	private final Holder<DimensionType> dimensionTypeRegistration;
	private final RegistryAccess registryAccess;
	private final boolean isClientSide;
	private final RandomSource random;
	private final ClockManager clockManager = new ClockManager(() -> getLevelData().getDayTime());

	protected Level(ResourceKey<Level> dimension, Holder<DimensionType> type, RegistryAccess registries, boolean isClientSide) {
		this.dimension = dimension;
		this.dimensionTypeRegistration = type;
		this.registryAccess = registries;
		this.isClientSide = isClientSide;
		// This stub seeds the random source from the dimension id, so every run repeats the same
		// values; Minecraft's Level creates an unseeded one.
		this.random = RandomSource.create(dimension.identifier().hashCode());
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	@Override
	public DimensionType dimensionType() {
		return dimensionTypeRegistration.value();
	}

	@Override
	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	@Override
	public boolean isClientSide() {
		return isClientSide;
	}

	@Override
	public RandomSource getRandom() {
		return random;
	}

	public ClockManager clockManager() {
		return clockManager;
	}

	public abstract LevelData getLevelData();

	public long getGameTime() {
		return getLevelData().getGameTime();
	}

	public boolean canHaveWeather() {
		return dimensionType().hasSkyLight() && !dimensionType().hasCeiling();
	}

	public float getRainLevel(float partialTick) {
		// partialTick is ignored here, while Minecraft interpolates between the previous and
		// current rain level.
		return canHaveWeather() ? getLevelData().getRainLevel() : 0.0F;
	}

	@Override
	public abstract LevelChunk getChunk(int x, int z);

	@Override
	public int getMinY() {
		return dimensionType().minY();
	}

	@Override
	public int getHeight() {
		return dimensionType().height();
	}

	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		// This stub always asks the chunk, while Minecraft gives the minimum Y for chunks that are
		// not loaded and a sea-level height for x/z outside the world border.
		return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		if (isOutsideBuildHeight(pos.getY())) return Blocks.VOID_AIR.defaultBlockState();
		return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
	}

	@Override
	public FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	@Override
	public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
		if (isOutsideBuildHeight(pos.getY())) return null;
		return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntity(pos);
	}

	@Override
	public boolean setBlock(BlockPos pos, BlockState state, @Block.UpdateFlags int flags, int recursionLeft) {
		if (isOutsideBuildHeight(pos.getY())) return false;
		pos = pos.immutable();
		LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
		BlockState old = chunk.setBlockState(pos, state, flags);
		if (old == null) return false;
		if (old.getBlock() != state.getBlock() && chunk.getBlockEntity(pos) != null) chunk.removeBlockEntity(pos);
		BlockEntity entity = state.getBlock().newBlockEntity(pos, state);
		if (entity != null && chunk.getBlockEntity(pos) == null) {
			entity.setLevel(this);
			chunk.setBlockEntity(entity);
		}
		if (old.getLightDampening() != state.getLightDampening() || old.getLightEmission() != state.getLightEmission()) {
			getLightEngine().checkBlock(pos);
		}
		state.onPlace(this, pos, old, false);
		return true;
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, Block.UPDATE_ALL);
	}
}
