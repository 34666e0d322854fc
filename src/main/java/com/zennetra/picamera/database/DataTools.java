/*
 * Holds constants for a content provider: the authority strings, the content URIs built from them,
 * the table names, and the integer codes listed under the URI_MATCH comment.
 */
package com.zennetra.picamera.database;

import android.net.Uri;

public final class DataTools {
    public final static String AUTHORITY = "com.zennetra.skyallmedia.DataTools";
    /**
     * A second authority; only the user, video_collection and video_history paths have URIs built
     * under it.
     */
    public final static String OLD_AUTHORITY = "com.zennetra.skyallmedia.utils.DataTools";
    public final static Uri USER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
    public final static Uri OLD_USER_CONTENT_URI = Uri.parse("content://" + OLD_AUTHORITY + "/user");
    public final static Uri USER_HISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user_history");
    public final static Uri CONCERN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/concern");
    public final static Uri HISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
    public final static Uri VIDEO_HISTORY_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/video_history");
    public final static Uri VIDEO_COLLECTION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/video_collection");
    public final static Uri PERSON_COLLECTION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/person_collection");
    public final static Uri SUBJECT_COLLECTION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/subject_collection");
    public final static Uri VIDEO_OLD_COLLECTION_CONTENT_URI = Uri.parse("content://" + OLD_AUTHORITY + "/video_collection");
    public final static Uri VIDEO_OLD_HISTORY_CONTENT_URI = Uri.parse("content://" + OLD_AUTHORITY + "/video_history");

    //表名常量
    public static final String TABLE_USER = "user";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_CONCERN = "concern";
    public static final String TABLE_VIDEO_HISTORY = "video_history";
    public static final String TABLE_VIDEO_COLLECTION = "video_collection";
    public static final String TABLE_PERSON_COLLECTION = "person_collection";
    public static final String TABLE_USER_HISTORY = "user_history";
    public static final String TABLE_SUBJECT_COLLECTION = "subject_collection";
    //URI_MATCH标志
    public static final int GET_USER = 100;
    /**
     * The codes run from 100 to 107 with no gaps and are all distinct, so each one maps back to a
     * single path. Their order differs from the table list; for example, GET_USER_HISTORY comes
     * last at 107. A new code must not reuse a value.
     */
    public static final int GET_CONCERN = 101;
    public static final int GET_HISTORY = 102;
    public static final int GET_VIDEO_HISTORY = 103;
    public static final int GET_VIDEO_COLLECTION = 104;
    public static final int GET_PERSON_COLLECTION = 105;
    public static final int GET_SUBJECT_COLLECTION = 106;
    public static final int GET_USER_HISTORY = 107;

}
