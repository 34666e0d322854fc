/*
 * Reads the current user from the provider at DataTools.USER_CONTENT_URI and maps the first row of
 * the cursor into a UserResult. It returns null when there is no row, the cursor is null, or any
 * exception occurs.
 */
package com.zennetra.picamera.database;

import android.content.Context;
import android.database.Cursor;

import com.zennetra.picamera.bean.UserResult;

/**
 * 用户信息管理
 */
public class UserDataResolver {
    private static final String TAG = UserDataResolver.class.getSimpleName();

    private Context mContext;

    public UserDataResolver(Context context) {
        mContext = context;
    }

    public UserResult getUser() {
        Cursor cursor = null;
        try {
            // A null projection returns all columns, and the reads below use indexes 0 to 9. The
            // code therefore depends on the provider's column order: uid, token, user name,
            // avatar, vip flag, expire date, points, coupons, extend data, discount count.
            cursor = mContext.getContentResolver().query(DataTools.USER_CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                UserResult result = new UserResult();
                result.setUid(cursor.getInt(0));
                result.setToken(cursor.getString(1));
                result.setUserName(cursor.getString(2));
                result.setAvatar(cursor.getString(3));
                result.setIsvip(cursor.getInt(4));
                result.setExpireDate(cursor.getLong(5));
                result.setCurrentPoint(cursor.getInt(6));
                result.setCouponCount(cursor.getInt(7));
                result.setExtendData(cursor.getString(8));
                result.setDiscountCount(cursor.getInt(9));
                return result;
            } else {
                //no user found or query error
                return null;
            }
        } catch (Exception e) {
            // Any exception from the query or the column reads is printed and falls through to
            // return null, the same result as finding no user.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the returns inside try.
            // A failure while closing is only printed.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
}
