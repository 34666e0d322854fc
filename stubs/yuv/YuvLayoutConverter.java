package yuv;

// Part of the LinkVisual media SDK stand-in (not served): reorders a YUV420p (I420) frame into NV21, the layout android.graphics.YuvImage takes.
public class YuvLayoutConverter {

    public static byte[] toNv21(byte[] i420, int width, int height) {
        int ySize = width * height;
        int chromaSize = ySize / 4;
        byte[] nv21 = new byte[ySize + chromaSize * 2];
        System.arraycopy(i420, 0, nv21, 0, ySize);
        int uStart = ySize;
        int vStart = ySize + chromaSize;
        for (int i = 0; i < chromaSize; i++) {
            nv21[ySize + 2 * i] = i420[vStart + i];
            nv21[ySize + 2 * i + 1] = i420[uStart + i];
        }
        return nv21;
    }
}
