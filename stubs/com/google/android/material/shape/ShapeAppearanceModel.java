/*
 * Stand-in for Material's ShapeAppearanceModel and its Builder: toBuilder copies a model into a
 * builder, bottomEdge is the bottom edge and build makes the model.
 */
package com.google.android.material.shape;

public final class ShapeAppearanceModel {
    public OffsetEdgeTreatment bottomEdge;

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.bottomEdge = this.bottomEdge;
        return builder;
    }

    public static final class Builder {
        public OffsetEdgeTreatment bottomEdge;

        public ShapeAppearanceModel build() {
            ShapeAppearanceModel model = new ShapeAppearanceModel();
            model.bottomEdge = this.bottomEdge;
            return model;
        }
    }
}
