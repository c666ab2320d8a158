// Stand-in for GalleryFinal's theme settings (not served): the picker has no screens to theme.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static class Builder {
        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
