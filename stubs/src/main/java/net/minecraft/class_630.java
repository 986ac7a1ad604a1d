/* Stand-in for Minecraft 1.20.1's ModelPart (net.minecraft.class_630): a part's rotation, and its Cuboid, Quad and Vertex. */
package net.minecraft;

import java.util.Set;

import org.joml.Vector3f;

public class class_630 {
    public float field_3654, field_3675, field_3674;

    public void method_17138(class_630 other) {
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
    }

    /** A box: corners widened by the extra size, x mirrored when asked, one quad for each direction in the set. */
    public static class class_628 {
        /** Corners of each face, by direction ordinal, top-left first; bit 0 picks max x, bit 1 max y, bit 2 max z. */
        private static final int[][] CORNERS = {{4, 5, 1, 0}, {2, 3, 7, 6}, {0, 1, 3, 2}, {5, 4, 6, 7}, {4, 0, 2, 6}, {1, 5, 7, 3}};
        private final class_593[] field_3649;

        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ, float extraX, float extraY, float extraZ,
            boolean mirror, float textureWidth, float textureHeight, Set<class_2350> directions) {
            float[] xs = {x - extraX, x + sizeX + extraX}, ys = {y - extraY, y + sizeY + extraY}, zs = {z - extraZ, z + sizeZ + extraZ};
            if (mirror) xs = new float[] {xs[1], xs[0]};
            // Box layout on the texture: the first row holds the -y and +y faces, the second -x, -z, +x and +z.
            float u1 = u + sizeZ, u2 = u1 + sizeX, u3 = u2 + sizeX, u4 = u2 + sizeZ, u5 = u4 + sizeX, v1 = v + sizeZ, v2 = v1 + sizeY;
            float[][] uvs = {{u1, v, u2, v1}, {u2, v, u3, v1}, {u1, v1, u2, v2}, {u4, v1, u5, v2}, {u, v1, u1, v2}, {u2, v1, u4, v2}};
            field_3649 = new class_593[directions.size()];
            int side = 0;
            for (class_2350 direction : directions) {
                int[] corners = CORNERS[direction.ordinal()];
                float[] uv = uvs[direction.ordinal()];
                class_618[] vertices = new class_618[4];
                for (int i = 0; i < 4; i++) {
                    int corner = corners[i];
                    vertices[i] = new class_618(new Vector3f(xs[corner & 1], ys[(corner >> 1) & 1], zs[(corner >> 2) & 1]),
                        (i == 1 || i == 2 ? uv[2] : uv[0]) / textureWidth, (i >= 2 ? uv[3] : uv[1]) / textureHeight);
                }
                field_3649[side++] = new class_593(vertices, new Vector3f(mirror ? -direction.x : direction.x, direction.y, direction.z));
            }
        }
    }

    public static class class_593 {
        public final class_618[] field_3502;
        public final Vector3f field_21618;

        public class_593(class_618[] vertices, Vector3f direction) {
            field_3502 = vertices;
            field_21618 = direction;
        }
    }

    public static class class_618 {
        public final Vector3f field_3605;
        public final float field_3604, field_3603;

        public class_618(Vector3f pos, float u, float v) {
            field_3605 = pos;
            field_3604 = u;
            field_3603 = v;
        }
    }
}
