package com.zennetra.picamera.skyhttp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Request bodies for the vendor servers: JSON bodies, and multipart forms carrying a file.
 */
public class RequestBodyFactory {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static RequestBody create(JsonElement json) {
        return RequestBody.create(JSON, json.toString());
    }

    public static RequestBody createBody(JsonElement json) {
        return create(json);
    }

    public static RequestBody createJsonBody(JsonElement json) {
        return create(json);
    }

    public static RequestBody fromJson(JsonElement json) {
        return create(json);
    }

    /** The object serialised by Gson as its given type. */
    public static <T> RequestBody fromObject(T object, Class<T> type) {
        return RequestBody.create(JSON, new Gson().toJson(object, type));
    }

    /**
     * Multipart form with the given text fields (none when null) and the file at filePath under
     * the part name fileField.
     */
    public static RequestBody createMultipart(Map<String, String> fields, String filePath, String fileField) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        File file = new File(filePath);
        builder.addFormDataPart(fileField, file.getName(), RequestBody.create(OCTET_STREAM, file));
        return builder.build();
    }

    public static RequestBody createFileBody(Map<String, String> fields, String filePath, String fileField) {
        return createMultipart(fields, filePath, fileField);
    }
}
