// Stand-in for Fabric API's Event: listeners in registration order behind one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

/**
 * No listener phases here, while Fabric API events can also order listeners by phase.
 */
@SuppressWarnings("unchecked")
public final class Event<T> {
	private final Function<T[], T> invokerFactory;
	private volatile T[] listeners;
	private volatile T invoker;

	Event(Class<T> type, Function<T[], T> invokerFactory) {
		this.invokerFactory = invokerFactory;
		listeners = (T[]) Array.newInstance(type, 0);
		invoker = invokerFactory.apply(listeners);
	}

	public T invoker() { return invoker; }

	public synchronized void register(T listener) {
		T[] more = Arrays.copyOf(listeners, listeners.length + 1);
		more[listeners.length] = Objects.requireNonNull(listener, "listener");
		invoker = invokerFactory.apply(listeners = more);
	}
}
