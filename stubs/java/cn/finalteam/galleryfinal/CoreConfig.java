// Stand-in for GalleryFinal's core settings (not served): the context, image loader, theme and
// function settings the picker works with.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    Context context;
    ImageLoader imageLoader;
    ThemeConfig theme;
    FunctionConfig functionConfig;
    boolean debug;

    public static class Builder {
        private final CoreConfig c = new CoreConfig();

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig theme) {
            c.context = context;
            c.imageLoader = imageLoader;
            c.theme = theme;
        }

        public Builder setDebug(boolean debug) {
            c.debug = debug;
            return this;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            c.functionConfig = functionConfig;
            return this;
        }

        public CoreConfig build() {
            return c;
        }
    }
}
