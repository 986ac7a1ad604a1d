/* Stand-in for Minecraft 1.20.1's AbstractClientPlayerEntity (net.minecraft.class_742): the vanilla skin and arm model. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) { super(world, profile); }

    public class_2960 method_3117() { return new class_2960("minecraft", "textures/entity/player/wide/steve.png"); }
    public String method_3121() { return "default"; }
}
