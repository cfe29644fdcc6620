/*
 * Casting a Holder.Reference to this interface lets callers set its value through the private
 * binder.
 */
package codx.mixin;

import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/// Exposes `Holder.Reference`'s value binder.
@Mixin(Holder.Reference.class)
public interface HolderReferenceAccess<T> {
	@Invoker("bindValue")
	void customchunks$bindValue(T value);
}
