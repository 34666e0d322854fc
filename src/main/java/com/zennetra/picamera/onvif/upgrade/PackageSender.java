/*
 * Streams a cached firmware package to a device over a raw TCP connection on port 8006. The
 * constructor stores the host and the package MD5, which also serves as the file name. transmit
 * checks that the cached file matches its MD5, then copies it to the socket in 512-byte chunks.
 * I/O failures are rethrown wrapped in a plain Exception.
 */
package com.zennetra.picamera.onvif.upgrade;

import com.sky.clientcommon.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

public class PackageSender {
    private static final String TAG = "c";
    private static final int UPGRADE_PORT = 8006;

    private String mHost;

    private File getPackageFile(String packageMd5) {
        String path = OtaPackage.getPackagePath(packageMd5);
        return new File(path);
    }

    private String mPackageName;

    /**
     * packageFile must be the package MD5; it is passed as such to hasLocalPackage and
     * getPackagePath.
     */
    public PackageSender(String host, String packageFile) {
        mHost = host;
        mPackageName = packageFile;
    }

    /**
     * Blocking, so it must be called off the main thread. A missing or mismatched package ends the
     * call quietly with no exception, so a normal return does not by itself prove that bytes were
     * sent.
     */
    public void transmit() throws Exception {
        DataOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            if (!OtaPackage.hasLocalPackage(mPackageName)) {
                Logger.error(TAG, "run: start upgrade task, but local package is lost!!!");
                return;
            }

            File file = getPackageFile(mPackageName);
            inputStream = new FileInputStream(file);

            Socket socket = new Socket(mHost, UPGRADE_PORT);

            outputStream = new DataOutputStream(socket.getOutputStream());

            byte[] sendBytes = new byte[512];

            Logger.debug(TAG, "start: sending.");
            int length;

            // Each chunk is flushed as soon as it is written. No length header is sent; the
            // receiver only sees the end of the data when the stream is closed in finally.
            while ((length = inputStream.read(sendBytes)) != -1) {
                outputStream.write(sendBytes, 0, length);
                outputStream.flush();
            }

            Logger.debug(TAG, "start: send package finish.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new Exception(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
