/*
 * Casting a PoolElementStructurePiece to this interface returns the field holding the piece's
 * jigsaw junctions.
 */
package codx.mixin;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Exposes `PoolElementStructurePiece`'s private `junctions` list.
@Mixin(PoolElementStructurePiece.class)
public interface PoolElementStructurePieceAccess {
	/**
	 * Returns the field's own list object, so changes made through it show up in the piece.
	 */
	@Accessor("junctions")
	List<JigsawJunction> customchunks$junctions();
}
