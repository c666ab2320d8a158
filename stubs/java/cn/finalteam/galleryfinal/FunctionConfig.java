// Stand-in for GalleryFinal's function settings (not served): which picker features are on and
// the crop size.
package cn.finalteam.galleryfinal;

/**
 * Feature switches and crop size for the picker; build returns the same instance the builder's
 * setters change, not a copy.
 */
public class FunctionConfig {
    boolean enableCamera, enableEdit, enableCrop, enableRotate, enablePreview, cropSquare, forceCrop;
    int cropWidth, cropHeight;

    public static class Builder {
        private final FunctionConfig c = new FunctionConfig();

        public Builder setEnableCamera(boolean enable) {
            c.enableCamera = enable;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            c.enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            c.enableCrop = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            c.enableRotate = enable;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            c.enablePreview = enable;
            return this;
        }

        public Builder setCropSquare(boolean square) {
            c.cropSquare = square;
            return this;
        }

        public Builder setCropWidth(int width) {
            c.cropWidth = width;
            return this;
        }

        public Builder setCropHeight(int height) {
            c.cropHeight = height;
            return this;
        }

        public Builder setForceCrop(boolean force) {
            c.forceCrop = force;
            return this;
        }

        public FunctionConfig build() {
            return c;
        }
    }
}
