// Stand-in for Fabric Loader's class loader: loads game, mod and test classes through Mixin.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends ClassLoader {
	static {
		registerAsParallelCapable();
	}

	// Libraries and the loader itself come from the parent, so both sides share one copy.
	private static final String[] PARENT_FIRST = {
		"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.", "org.spongepowered.",
		"org.objectweb.asm.", "com.llamalad7.mixinextras.", "com.google.", "org.junit.", "org.opentest4j.",
		"org.apiguardian.", "org.apache.maven.", "org.slf4j.", "it.unimi.dsi.", "io.netty.", "org.jspecify.",
		"net.fabricmc.loader.", "net.fabricmc.api.",
	};

	private final List<Path> classPath;
	private final Map<Path, JarFile> jars = new ConcurrentHashMap<>();
	private final Map<Path, ProtectionDomain> domains = new ConcurrentHashMap<>();
	volatile IMixinTransformer transformer;

	TransformingClassLoader(List<Path> classPath, ClassLoader parent) {
		super("stand-in-launcher", parent);
		this.classPath = classPath;
	}

	static boolean parentFirst(String name) {
		for (String prefix : PARENT_FIRST) {
			if (name.startsWith(prefix)) return true;
		}
		return false;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (parentFirst(name)) return super.loadClass(name, resolve);
		synchronized (getClassLoadingLock(name)) {
			Class<?> type = findLoadedClass(name);
			if (type == null) {
				Path entry = entryOf(name.replace('.', '/') + ".class");
				type = entry == null ? getParent().loadClass(name) : define(name, entry);
			}
			if (resolve) resolveClass(type);
			return type;
		}
	}

	boolean isLoaded(String name) {
		return findLoadedClass(name) != null;
	}

	private Class<?> define(String name, Path entry) throws ClassNotFoundException {
		byte[] bytes = read(entry, name.replace('.', '/') + ".class");
		if (bytes == null) throw new ClassNotFoundException(name);
		// Only Mixin transforms the bytes, and nothing does while the transformer field is still
		// unset, unlike Fabric's loader, which also applies its own transforms such as access
		// wideners.
		IMixinTransformer mixins = transformer;
		if (mixins != null) bytes = mixins.transformClassBytes(name, name, bytes);
		int dot = name.lastIndexOf('.');
		if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
			try {
				definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
			} catch (IllegalArgumentException alreadyDefined) {
				// Another thread defined it first.
			}
		}
		return defineClass(name, bytes, 0, bytes.length, domains.computeIfAbsent(entry, this::domain));
	}

	// Each class keeps the location of the class-path entry it came from, as a mod's classes do in the game.
	private ProtectionDomain domain(Path entry) {
		try {
			return new ProtectionDomain(new CodeSource(entry.toUri().toURL(), (Certificate[]) null), null, this, null);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	// The untransformed bytes of a class, as the parent would see them; null when absent.
	byte[] originalBytes(String name) {
		String file = name.replace('.', '/') + ".class";
		Path entry = entryOf(file);
		return entry == null ? null : read(entry, file);
	}

	private Path entryOf(String file) {
		for (Path entry : classPath) {
			if (holds(entry, file)) return entry;
		}
		return null;
	}

	private boolean holds(Path entry, String file) {
		if (Files.isDirectory(entry)) return Files.exists(entry.resolve(file));
		JarFile jar = jar(entry);
		return jar != null && jar.getEntry(file) != null;
	}

	private JarFile jar(Path entry) {
		if (!Files.isRegularFile(entry)) return null;
		return jars.computeIfAbsent(entry, path -> {
			try {
				return new JarFile(path.toFile());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	private byte[] read(Path entry, String file) {
		try {
			if (Files.isDirectory(entry)) return Files.readAllBytes(entry.resolve(file));
			JarFile jar = jar(entry);
			ZipEntry zip = jar.getEntry(file);
			if (zip == null) return null;
			try (InputStream in = jar.getInputStream(zip)) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected URL findResource(String name) {
		Enumeration<URL> all = findResources(name);
		return all.hasMoreElements() ? all.nextElement() : null;
	}

	@Override
	protected Enumeration<URL> findResources(String name) {
		List<URL> urls = new ArrayList<>();
		for (Path entry : classPath) {
			if (!holds(entry, name)) continue;
			try {
				urls.add(Files.isDirectory(entry) ? entry.resolve(name).toUri().toURL() : new URL("jar:" + entry.toUri() + "!/" + name));
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}
		return Collections.enumeration(urls);
	}
}
