// Stand-in for Minecraft's UUIDUtil: a UUID as four ints, most significant first.
package net.minecraft.core;

import java.util.UUID;

public class UUIDUtil {
    public static UUID uuidFromIntArray(int[] a) {
        if (a.length != 4) return new UUID(0L, 0L);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }
}
