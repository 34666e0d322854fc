/*
 * Names, finds and deletes the files of the panorama feature, all under a "panorama" folder in the
 * app's external cache directory. Captured frames are written as pano<index>.jpeg, and
 * generatePanoramaImage hands their paths to MobileNetssd. The combined image is looked up as
 * pano_<device>_stand.jpeg or pano_<device>_reverse.jpeg. Pa and config files are named with a
 * product prefix and end in an etag after the last underscore; helpers pull that etag out in
 * quoted header form or strip the quotes back off. One shared instance is used through
 * getInstance, and the reverse field links the lookup of an existing image to its later deletion.
 */
package com.zennetra.picamera.panorama;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.panorama.MobileNetssd;
import com.zennetra.picamera.App;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class PanoramaImageManager {

    public static final String SCREENSHOT_PREFIX = "pano_";
    public static final String PA_PREFIX = "pa_";
    public static final String PA_SUFFIX = ".pa";
    public static final String CONFIG_PREFIX = "config_";
    public static final String JSON_SUFFIX = ".json";
    private static final String PANO_PREFIX = "pano";
    private static final String JPEG_SUFFIX = ".jpeg";
    private static final String PANORAMA_DIR = "panorama";
    private static PanoramaImageManager instance;
    private String tag = "PanoramaImageManager";
    /**
     * Orientation of the last panorama image found by getExistPanoramaImagePath;
     * deletePanoramaImage relies on it and it starts as false.
     */
    private boolean reverse;

    private PanoramaImageManager() {
    }

    private String buildScreenshotPath(int index) {
        return getPanoramaDir()
                + File.separator + PANO_PREFIX + index + JPEG_SUFFIX;
    }

    /**
     * Creates the parent folder if needed and deletes any older file with the same index, so the
     * caller always writes into a new, empty file.
     */
    private File createScreenshotFile(int index) throws IOException {
        String fileName = buildScreenshotPath(index);
        File file = new File(fileName);
        if (!file.getParentFile().exists()) {
            FileUtils.forceMkdirParent(file);
        }
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    /**
     * Created lazily on first call, with a second null check inside the lock so that concurrent
     * first callers still get one instance.
     */
    public static PanoramaImageManager getInstance() {
        if (instance == null) {
            synchronized (PanoramaImageManager.class) {
                if (instance == null) {
                    instance = new PanoramaImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Produces pa_<product>_stand_ or pa_<product>_reverse_; buildPaPath appends the etag and
     * ".pa", and findSdcardPaFile matches on this prefix.
     */
    private String paFileBaseName(String productName, boolean reverse) {
        String paFileBaseName;
        if (reverse) {
            paFileBaseName = PA_PREFIX + productName + "_reverse_";
        } else {
            paFileBaseName = PA_PREFIX + productName + "_stand_";
        }
        return paFileBaseName;
    }

    private String paFilePath(String productName, boolean reverse) {
        return getPanoramaDir()
                + File.separator + paFileBaseName(productName, reverse);
    }

    private String configFileBaseName(String productName) {
        return CONFIG_PREFIX + productName + "_";
    }

    private String configFilePath(String productName) {
        return getPanoramaDir()
                + File.separator + configFileBaseName(productName);
    }

    /**
     * Returns the absolute path of a JPEG written at quality 100, or an empty string if the file
     * cannot be created, the compression fails or an IOException is thrown; the stream is closed
     * on every path.
     */
    public String saveScreenshot(Bitmap bitmap, int index) {
        FileOutputStream fos = null;
        File file = null;
        try {
            file = createScreenshotFile(index);
            if (!file.exists()) {
                Logger.warn(tag, "saveScreenShots failed. create file failed. file: " + file.getAbsolutePath());
                return "";
            }
            fos = new FileOutputStream(file, false);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
        return "";
    }

    /**
     * For product "p" and name "7", gives <panoramaDir>/config_p_7.json, the form
     * getConfigFileEtag later reads back.
     */
    public String buildConfigPath(String productName, String configFileName) {
        return configFilePath(productName) + configFileName + JSON_SUFFIX;
    }

    public String buildPaPath(String productName, String paFileName, boolean reverse) {
        return paFilePath(productName, reverse) + paFileName + PA_SUFFIX;
    }

    public String findSdcardPaFile(final String productName, final boolean reverse) {
        File parentDir = new File(getPanoramaDir());
        String paFileBaseName = paFileBaseName(productName, reverse);

        if (!parentDir.exists() || !parentDir.isDirectory()) {
            Logger.info(tag, "findSdcardPaFileByProduct: has no parent dir.");
            return null;
        }

        // Lists bare file names, so the path returned below is rebuilt from the panorama
        // directory.
        String[] paFileNames = parentDir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return !TextUtils.isEmpty(name)
                        && name.startsWith(paFileBaseName) && !name.endsWith("\".pa");
            }
        });


        if (paFileNames == null || paFileNames.length <= 0) {
            Logger.info(tag, "findSdcardPaFileByProduct: has no local pa file.");
            return null;
        }

        // Several matches are only logged; the first name that File.list gives back is used, and
        // that order is not guaranteed.
        if (paFileNames.length != 1) {
            Logger.warn(tag, "findSdcardPaFileByProduct: unexpected paFileName"
                    + " list size:" + paFileNames.length);
        }

        // return path
        return getPanoramaDir() + File.separator + paFileNames[0];
    }

    public void clearScreenshotFiles() {
        Logger.info(tag, "clearScreenshotFiles");
        String dir = getPanoramaDir();
        File file = new File(dir);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Matches the indexed frames such as pano0.jpeg or pano12.jpeg; the combined
                // images ending _stand.jpeg or _reverse.jpeg never match, because the character
                // before ".jpeg" must be a digit.
                return file.getName().matches(".*pano-?[0-9]\\d*\\.jpeg");
            }
        });
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    public void deletePanoramaImage(String deviceName) {
        // Targets the orientation last recorded by getExistPanoramaImagePath, and that call
        // updates the field again only if it finds the file.
        String panoramaPath = getExistPanoramaImagePath(deviceName, reverse);
        if (panoramaPath == null) {
            return;
        }
        File file = new File(panoramaPath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Returns false for a null or empty list; otherwise the native helper is initialised with the
     * panorama directory, run once on the frame paths, and released, and success means only that
     * it returned a non-null array.
     */
    public boolean generatePanoramaImage(List<String> screenshotPathList,
                                         String baseFileName, String paFileName) {
        if (screenshotPathList == null || screenshotPathList.isEmpty()) {
            return false;
        }
        MobileNetssd ds = new MobileNetssd();
        ds.Init(PanoramaImageManager.getInstance().getPanoramaDir());
        int[] resultArray = ds.PanoDo(
                screenshotPathList.toArray(new String[screenshotPathList.size()]),
                baseFileName, paFileName, 1);
        ds.Destory();

        if (resultArray != null) {
            Logger.debug(tag, "generatePanoramaImage: resultArray：" + Arrays.toString(resultArray));
            return true;
        }
        return false;
    }

    public String getPanoramaDir() {
        return App.getInstance().getExternalCacheDir().getAbsolutePath()
                + File.separator + PANORAMA_DIR;
    }

    public String findSdcardConfigFile(final String productName) {
        File parentDir = new File(getPanoramaDir());
        String configFileBaseName = configFileBaseName(productName);

        if (!parentDir.exists() || !parentDir.isDirectory()) {
            Logger.info(tag, "findSdcardConfigFileByProduct: has no parent dir.");
            return null;
        }

        String[] configFileNames = parentDir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return !TextUtils.isEmpty(name)
                        && name.startsWith(configFileBaseName) && !name.endsWith("\".json");
            }
        });


        if (configFileNames == null || configFileNames.length <= 0) {
            Logger.info(tag, "findSdcardConfigFileByProduct: has no local config file");
            return null;
        }

        if (configFileNames.length != 1) {
            Logger.warn(tag, "findSdcardConfigFileByProduct: unexpected configFileName"
                    + " list size:" + configFileNames.length);
        }

        // return path
        return getPanoramaDir() + File.separator + configFileNames[0];
    }

    /**
     * Only a hit records the orientation in the reverse field; a miss returns null and leaves the
     * field as it was.
     */
    public String getExistPanoramaImagePath(String deviceName, boolean reverse) {
        String panoramaPath = buildScreenshotFilePath(deviceName, reverse);
        File file = new File(panoramaPath);
        if (file.exists() && file.isFile()) {
            Logger.info(tag, "getExistPanoramaImagePath has exist");
            this.reverse = reverse;
            return panoramaPath;
        } else {
            Logger.info(tag, "getExistPanoramaImagePath not exist deviceName:" + deviceName);
            return null;
        }
    }

    // config_hongmo_22e73c23_356.json --> "356"
    public String getConfigFileEtag(String configFilePath) {
        if (TextUtils.isEmpty(configFilePath)) {
            Logger.info(tag, "getConfigFileEtag: configPath is empty:" + configFilePath);
            return null;
        }

        // A full path works too, because only the text after the last underscore is kept; if there
        // is no underscore at all, lastIndexOf gives -1 and the whole string is quoted.
        return "\"" + configFilePath.substring(configFilePath.lastIndexOf("_") + 1)
                .replace(".json", "")
                + "\"";
    }

    /**
     * For device "d" this gives <panoramaDir>/pano_d_reverse.jpeg or
     * <panoramaDir>/pano_d_stand.jpeg.
     */
    public String buildScreenshotFilePath(String deviceName, boolean reverse) {
        return reverse ? getPanoramaDir()
                + File.separator
                + SCREENSHOT_PREFIX
                + deviceName
                + "_reverse"
                + JPEG_SUFFIX : getPanoramaDir()
                + File.separator
                + SCREENSHOT_PREFIX
                + deviceName
                + "_stand"
                + JPEG_SUFFIX;
    }

    /**
     * Same extraction as getConfigFileEtag, but it strips ".pa" instead of ".json".
     */
    public String getPaFileEtag(String paFilePath) {
        if (TextUtils.isEmpty(paFilePath)) {
            Logger.info(tag, "getPaFileEtag: paPath is empty:" + paFilePath);
            return null;
        }
        // pa_hongmo_22e73c23_356.pa --> "356"
        return "\"" + paFilePath.substring(paFilePath.lastIndexOf("_") + 1)
                .replace(".pa", "") + "\"";
    }

    /**
     * etag在本地文件系统中的形式(path),
     * 和etag在http请求头中传输的形式(header),两者的格式不同
     */
    public String toEtagOfPath2(String etagOfHeader) {
        if (TextUtils.isEmpty(etagOfHeader)) {
            Logger.warn(tag, "toEtagOfPath: etagOfHeader should not be empty, please check!");
        } else if (etagOfHeader.startsWith("\"")
                && etagOfHeader.endsWith("\"") && etagOfHeader.length() > 2) {
            // Drops only the surrounding quotes, so "\"356\"" becomes 356; a bare pair of quotes
            // fails the length check and falls through to the empty result.
            String etagOfPath = etagOfHeader.substring(1, etagOfHeader.length() - 1);
            Logger.info(tag, String.format("toEtagOfPath() value:%s", etagOfPath));
            return etagOfPath;
        } else {
            Logger.warn(tag, "toEtagOfPath: etagOfHeader format invalid, please check!");
        }
        // Empty, null and badly formatted input all end here with an empty string, never null.
        return "";
    }
}
