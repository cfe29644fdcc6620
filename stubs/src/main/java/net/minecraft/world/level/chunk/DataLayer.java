// Stand-in for Minecraft's DataLayer: one light level (0-15) per block of a 16x16x16 section, packed two to a byte.
package net.minecraft.world.level.chunk;
import java.util.Arrays;
import org.jspecify.annotations.Nullable;
public class DataLayer {
	private byte @Nullable [] data;
	public DataLayer() {}
	public DataLayer(int level) { fill(level); }
	public int get(int x, int y, int z) {
		int i = y << 8 | z << 4 | x;
		return data == null ? 0 : data[i >> 1] >> ((i & 1) << 2) & 15;
	}
	public void set(int x, int y, int z, int level) {
		if (data == null) data = new byte[2048];
		int i = y << 8 | z << 4 | x, shift = (i & 1) << 2;
		data[i >> 1] = (byte) (data[i >> 1] & ~(15 << shift) | (level & 15) << shift);
	}
	public void fill(int level) {
		if (data == null) data = new byte[2048];
		Arrays.fill(data, (byte) ((level & 15) | (level & 15) << 4));
	}
	public boolean isEmpty() { return data == null; }
}
