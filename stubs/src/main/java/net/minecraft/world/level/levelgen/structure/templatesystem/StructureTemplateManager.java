// Stand-in for Minecraft's StructureTemplateManager: where structure templates come from (none are loaded here).
package net.minecraft.world.level.levelgen.structure.templatesystem;
public final class StructureTemplateManager {
	public StructureTemplateManager() {}
}
