package com.zennetra.picamera.model;

import com.zennetra.picamera.data.ApiResponse;

/**
 * Outcome of a synchronous query: success, code, messages and data, as ApiResponse carries them.
 */
public class Result<T> extends ApiResponse<T> {

    public Result() {
        super();
    }

    public Result(ApiResponse<T> other) {
        super(other);
    }
}
