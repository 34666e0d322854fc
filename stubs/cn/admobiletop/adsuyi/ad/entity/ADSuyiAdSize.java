package cn.admobiletop.adsuyi.ad.entity;

// Stand-in for the ADSuyi ad SDK (not served): wanted ad size in pixels.
public class ADSuyiAdSize {
    private final int width;
    private final int height;

    public ADSuyiAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
