// Stand-in for Minecraft's PoolElementStructurePiece: a jigsaw piece with the junctions to its neighbours.
package net.minecraft.world.level.levelgen.structure;
import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.pools.*;
public class PoolElementStructurePiece extends StructurePiece {
	protected final List<JigsawJunction> junctions = new ArrayList<>();
	public PoolElementStructurePiece(BoundingBox boundingBox) { super(boundingBox); }
	@Override protected CompoundTag createTag() {
		CompoundTag tag = super.createTag();
		// Junctions are stored in a compound keyed "0", "1" and so on, not in the list Minecraft
		// writes, and load stops at the first missing index.
		CompoundTag list = new CompoundTag();
		for (int i = 0; i < junctions.size(); i++) {
			JigsawJunction j = junctions.get(i);
			CompoundTag entry = new CompoundTag();
			entry.putInt("source_x", j.getSourceX());
			entry.putInt("source_ground_y", j.getSourceGroundY());
			entry.putInt("source_z", j.getSourceZ());
			entry.putInt("delta_y", j.getDeltaY());
			entry.putString("dest_proj", j.getDestProjection().name());
			list.put(Integer.toString(i), entry);
		}
		tag.put("junctions", list);
		return tag;
	}
	static PoolElementStructurePiece load(CompoundTag tag, BoundingBox box) {
		PoolElementStructurePiece piece = new PoolElementStructurePiece(box);
		CompoundTag list = tag.getCompound("junctions").orElseGet(CompoundTag::new);
		for (int i = 0; list.contains(Integer.toString(i)); i++) {
			CompoundTag e = list.getCompound(Integer.toString(i)).orElseThrow();
			piece.junctions.add(new JigsawJunction(e.getIntOr("source_x", 0), e.getIntOr("source_ground_y", 0), e.getIntOr("source_z", 0),
					e.getIntOr("delta_y", 0), StructureTemplatePool.Projection.valueOf(e.getStringOr("dest_proj", "RIGID"))));
		}
		return piece;
	}
}
