// Stand-in for Minecraft's Blocks: the block kinds the stand-in game knows, registered by name.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
	public static final Block AIR = register("air", new Block(Block.Properties.air()));
	public static final Block VOID_AIR = register("void_air", new Block(Block.Properties.air()));
	public static final Block CAVE_AIR = register("cave_air", new Block(Block.Properties.air()));
	public static final Block STONE = register("stone", new Block(Block.Properties.solid()));
	public static final Block DIRT = register("dirt", new Block(Block.Properties.solid()));
	public static final Block GRASS_BLOCK = register("grass_block", new Block(Block.Properties.solid()) {
		@Override
		public boolean isRandomlyTicking(BlockState state) {
			return true;
		}

		// Only the die-back is modelled: unlike Minecraft's grass, this never spreads onto nearby
		// dirt and ignores light levels.
		@Override
		public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
			// Grass under an opaque block dies back to dirt.
			if (level.getBlockState(pos.above()).canOcclude()) level.setBlockAndUpdate(pos, DIRT.defaultBlockState());
		}
	});
	public static final Block WATER = register("water", new Block(Block.Properties.liquid(Fluids.WATER, 0)));
	public static final Block LAVA = register("lava", new Block(Block.Properties.liquid(Fluids.LAVA, 15)));
	public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.solid()));
	public static final Block NETHERRACK = register("netherrack", new Block(Block.Properties.solid()));
	public static final Block END_STONE = register("end_stone", new Block(Block.Properties.solid()));
	public static final Block OBSIDIAN = register("obsidian", new Block(Block.Properties.solid()));
	public static final Block DRAGON_EGG = register("dragon_egg", new Block(new Block.Properties(false, true, 0, 1, Fluids.EMPTY)));
	public static final Block NETHER_PORTAL = register("nether_portal", new NetherPortalBlock(Block.Properties.passable(11)));
	public static final Block END_PORTAL = register("end_portal", new EndPortalBlock(Block.Properties.passable(15)));
	public static final Block END_GATEWAY = register("end_gateway", new EndGatewayBlock(Block.Properties.passable(15)));
	public static final Block FIRE = register("fire", new BaseFireBlock(Block.Properties.passable(15)));
	public static final Block COBBLESTONE = register("cobblestone", new Block(Block.Properties.solid()));
	public static final Block STONE_BRICKS = register("stone_bricks", new Block(Block.Properties.solid()));
	public static final Block NETHER_BRICKS = register("nether_bricks", new Block(Block.Properties.solid()));

	private Blocks() {}

	private static Block register(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
	}
}
