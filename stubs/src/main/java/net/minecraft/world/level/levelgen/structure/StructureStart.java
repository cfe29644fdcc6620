// Stand-in for Minecraft's StructureStart: a placed structure: its kind, chunk, references and pieces.
package net.minecraft.world.level.levelgen.structure;
import java.util.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.*;
import org.jspecify.annotations.Nullable;
public final class StructureStart {
	public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));
	private final @Nullable Structure structure;
	private final ChunkPos chunkPos;
	private final int references;
	private final PiecesContainer pieces;
	public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
		this.structure = structure;
		this.chunkPos = chunkPos;
		this.references = references;
		this.pieces = pieces;
	}
	public List<StructurePiece> getPieces() { return pieces.pieces(); }
	public Structure getStructure() { return structure; }
	public ChunkPos getChunkPos() { return chunkPos; }
	public int getReferences() { return references; }
	public boolean isValid() { return !pieces.isEmpty(); }
	public BoundingBox getBoundingBox() {
		BoundingBox box = null;
		for (StructurePiece piece : pieces.pieces()) box = box == null ? piece.getBoundingBox() : box.encapsulate(piece.getBoundingBox());
		// With no pieces, this stub returns a one-block box at the chunk's minimum X and Z at Y 0,
		// unlike Minecraft, which throws when asked for the bounding box of an empty piece list.
		return box == null ? new BoundingBox(chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ(), chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ()) : box;
	}
	public CompoundTag createTag(StructurePieceSerializationContext context, ChunkPos chunkPos) {
		CompoundTag tag = new CompoundTag();
		if (!isValid() || structure == null) { tag.putString("id", "INVALID"); return tag; }
		Identifier id = context.registryAccess().lookupOrThrow(Registries.STRUCTURE).getKey(structure);
		tag.putString("id", String.valueOf(id));
		tag.putInt("ChunkX", chunkPos.x());
		tag.putInt("ChunkZ", chunkPos.z());
		tag.putInt("references", references);
		CompoundTag children = new CompoundTag();
		// Children are written as a compound keyed "0", "1", and so on, which loadStaticStart
		// reads back in that order; Minecraft saves the pieces as a list tag.
		for (int i = 0; i < pieces.pieces().size(); i++) children.put(Integer.toString(i), pieces.pieces().get(i).createTag());
		tag.put("Children", children);
		return tag;
	}
	public static @Nullable StructureStart loadStaticStart(StructurePieceSerializationContext context, CompoundTag tag, long seed) {
		String id = tag.getStringOr("id", "INVALID");
		if (id.equals("INVALID")) return INVALID_START;
		Structure structure = context.registryAccess().lookupOrThrow(Registries.STRUCTURE).getValue(Identifier.parse(id));
		if (structure == null) return null;
		CompoundTag children = tag.getCompound("Children").orElseGet(CompoundTag::new);
		List<StructurePiece> list = new ArrayList<>();
		for (int i = 0; children.contains(Integer.toString(i)); i++)
			list.add(StructurePiece.load(children.getCompound(Integer.toString(i)).orElseThrow()));
		return new StructureStart(structure, new ChunkPos(tag.getIntOr("ChunkX", 0), tag.getIntOr("ChunkZ", 0)),
				tag.getIntOr("references", 0), new PiecesContainer(list));
	}
}
