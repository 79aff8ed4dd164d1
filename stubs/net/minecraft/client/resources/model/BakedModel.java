// Stand-in for a baked block model (no renderer is rebuilt).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
