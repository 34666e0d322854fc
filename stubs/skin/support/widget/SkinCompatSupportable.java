package skin.support.widget;

// Stand-in for the skin-support library (not served): a view that re-applies its skinned resources.
public interface SkinCompatSupportable {
    void applySkin();
}
