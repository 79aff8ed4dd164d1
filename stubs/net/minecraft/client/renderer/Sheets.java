// Stand-in for Minecraft's block sheet render types.
package net.minecraft.client.renderer;

public final class Sheets {
    private Sheets() {}

    public static RenderType cutoutBlockSheet() {
        return new RenderType("cutout_block_sheet");
    }
}
