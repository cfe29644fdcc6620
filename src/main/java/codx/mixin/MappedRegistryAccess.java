/*
 * Casting a MappedRegistry to this interface hands back its private index maps, so callers can
 * read or change the registry's internal bookkeeping.
 */
package codx.mixin;

import it.unimi.dsi.fastutil.objects.Reference2IntMap;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Exposes `MappedRegistry`'s private indexes.
@Mixin(MappedRegistry.class)
public interface MappedRegistryAccess<T> {
	/**
	 * Maps each registered value to its numeric id.
	 */
	@Accessor("toId")
	Reference2IntMap<T> customchunks$toId();

	@Accessor("byValue")
	Map<T, Holder.Reference<T>> customchunks$byValue();

	/**
	 * Keyed by resource key and holding each entry's registration info.
	 */
	@Accessor("registrationInfos")
	Map<ResourceKey<T>, RegistrationInfo> customchunks$registrationInfos();
}
