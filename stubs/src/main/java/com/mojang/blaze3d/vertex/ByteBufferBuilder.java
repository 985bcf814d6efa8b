// Stand-in for Minecraft's ByteBufferBuilder: only its capacity is kept; vertices are held by the buffer source.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    public final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }
}
