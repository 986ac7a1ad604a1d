/* Stand-in for Sodium's VertexFormatDescription: a vertex format, by its size in bytes. */
package net.caffeinemc.mods.sodium.api.vertex.format;

public interface VertexFormatDescription {
    int stride();
}
