// Stand-in for Minecraft's MapColor: the map colours the code names, as id and RGB.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor PLANT = new MapColor(7, 0x007C00);

    public final int id;
    public final int col;

    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
