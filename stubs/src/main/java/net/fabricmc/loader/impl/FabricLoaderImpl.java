// Stand-in for Fabric Loader itself: finds mods by their fabric.mod.json on the class path.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

/**
 * Reads mods straight from the class path with no dependency checks or version resolution, which
 * Fabric Loader performs.
 */
public final class FabricLoaderImpl implements FabricLoader {
	public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

	private final List<Mod> mods = new ArrayList<>();

	private FabricLoaderImpl() {}

	// One mod: its class-path entry and its parsed fabric.mod.json.
	public record Mod(Path path, JsonObject json) implements ModContainer, ModMetadata, ModOrigin {
		@Override public ModMetadata getMetadata() { return this; }
		@Override public ModOrigin getOrigin() { return this; }
		@Override public String getId() { return json.get("id").getAsString(); }
		/**
		 * Always PATH here, since only class-path entries are read, while Fabric Loader reports
		 * NESTED for jars inside other mods.
		 */
		@Override public Kind getKind() { return Kind.PATH; }
		@Override public List<Path> getPaths() { return List.of(path); }

		// The class names listed under an entrypoint key ("main", "client").
		public List<String> entrypoints(String key) {
			List<String> names = new ArrayList<>();
			JsonObject all = json.getAsJsonObject("entrypoints");
			if (all != null && all.has(key)) all.getAsJsonArray(key).forEach(e -> names.add(e.getAsString()));
			return names;
		}

		// The mixin configs for this side: plain names, or objects whose "environment" must match.
		public List<String> mixinConfigs(boolean client) {
			List<String> names = new ArrayList<>();
			if (!json.has("mixins")) return names;
			for (JsonElement e : json.getAsJsonArray("mixins")) {
				if (e.isJsonPrimitive()) { names.add(e.getAsString()); continue; }
				JsonObject o = e.getAsJsonObject();
				String env = o.has("environment") ? o.get("environment").getAsString() : "*";
				if (env.equals("*") || env.equals(client ? "client" : "server")) names.add(o.get("config").getAsString());
			}
			return names;
		}
	}

	// Reads fabric.mod.json from every class-path entry that holds one; safe to call twice.
	public synchronized void discover(List<Path> classPath) {
		// Nested jars are not read and no built-in mods such as minecraft or java are added, while
		// Fabric Loader lists both.
		if (!mods.isEmpty()) return;
		for (Path entry : classPath) {
			try {
				JsonObject json = read(entry);
				if (json != null) mods.add(new Mod(entry.toAbsolutePath(), json));
			} catch (IOException e) {
				throw new UncheckedIOException("Could not read fabric.mod.json in " + entry, e);
			}
		}
	}

	private static JsonObject read(Path entry) throws IOException {
		if (Files.isDirectory(entry)) {
			Path file = entry.resolve("fabric.mod.json");
			if (!Files.isRegularFile(file)) return null;
			try (InputStream in = Files.newInputStream(file)) { return parse(in); }
		}
		if (!Files.isRegularFile(entry)) return null;
		try (JarFile jar = new JarFile(entry.toFile())) {
			ZipEntry file = jar.getEntry("fabric.mod.json");
			if (file == null) return null;
			try (InputStream in = jar.getInputStream(file)) { return parse(in); }
		}
	}

	private static JsonObject parse(InputStream in) {
		return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public List<Mod> mods() {
		return mods;
	}

	@Override
	public Path getConfigDir() {
		Path dir = Path.of("config").toAbsolutePath();
		try {
			Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return dir;
	}

	@Override
	public Collection<ModContainer> getAllMods() {
		return List.copyOf(mods);
	}
}
