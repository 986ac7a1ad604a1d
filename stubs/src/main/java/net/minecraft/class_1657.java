/* Stand-in for Minecraft 1.20.1's PlayerEntity (net.minecraft.class_1657): a living entity with a game profile, 1.8 high. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world, "player");
        this.profile = profile;
        uuid = profile.getId();
        height = 1.8F;
    }

    public GameProfile method_7334() { return profile; }
}
