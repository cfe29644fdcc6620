// Stand-in for Minecraft's StructurePiece: one box-shaped part of a structure.
package net.minecraft.world.level.levelgen.structure;
import net.minecraft.nbt.CompoundTag;
public abstract class StructurePiece {
	protected BoundingBox boundingBox;
	protected StructurePiece(BoundingBox boundingBox) { this.boundingBox = boundingBox; }
	public BoundingBox getBoundingBox() { return boundingBox; }
	public void move(int dx, int dy, int dz) { boundingBox.move(dx, dy, dz); }
	protected CompoundTag createTag() { CompoundTag tag = new CompoundTag(); tag.put("BB", boundingBox.save()); return tag; }
	static StructurePiece load(CompoundTag tag) {
		// This stub loads every piece as a PoolElementStructurePiece; Minecraft picks the piece
		// type from the tag's id.
		return PoolElementStructurePiece.load(tag, BoundingBox.load(tag.getCompound("BB").orElseGet(CompoundTag::new)));
	}
}
