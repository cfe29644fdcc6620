// Stand-in for Minecraft's StructureSet: structures placed together on a grid of chunks.
package net.minecraft.world.level.levelgen.structure;
import java.util.List;
import net.minecraft.core.Holder;
public record StructureSet(List<Holder<Structure>> structures, int spacing) {}
