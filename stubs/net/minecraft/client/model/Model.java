// Stand-in for the game's Model: a root part, posed from a render state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class Model<S> {
    private final ModelPart root;

    public Model(ModelPart root) {
        this.root = root;
    }

    public ModelPart root() { return root; }

    /** The stand-in's models do not move. */
    public void setupAnim(S state) {}
}
