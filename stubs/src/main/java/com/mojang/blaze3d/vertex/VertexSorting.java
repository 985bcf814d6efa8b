// Stand-in for Minecraft's VertexSorting: named sort orders; nothing is sorted here.
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
    DISTANCE_TO_ORIGIN, ORTHOGRAPHIC_Z
}
