/* Stand-in for Minecraft 1.20.1's ServerInfo (net.minecraft.class_642). */
package net.minecraft;

public class class_642 {
    public String name, field_3761;

    public class_642(String name, String address, boolean local) {
        this.name = name;
        field_3761 = address;
    }
}
