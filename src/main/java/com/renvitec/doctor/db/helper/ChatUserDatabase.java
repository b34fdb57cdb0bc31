package com.renvitec.doctor.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvitec.doctor.db.entity.ChatUserInfo;

/**
 * The local store of chat users (group members and chat partners), so a chat can tell who a
 * portrait belongs to without asking the server.
 */
public class ChatUserDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "chat_user";

    public ChatUserDatabase(Context context) {
        super(context, "chat_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, weimaihao TEXT, user_type TEXT,"
                + " user_name TEXT, picture_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds the user, or replaces what was kept under the same user id.
     */
    public void save(ChatUserInfo user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.userId);
        values.put("weimaihao", user.weimaihao);
        values.put("user_type", user.userType);
        values.put("user_name", user.userName);
        values.put("picture_url", user.pictureUrl);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when no user is kept under this id.
     */
    public ChatUserInfo find(String userId) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "user_id = ?", new String[]{userId},
                null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ChatUserInfo user = new ChatUserInfo();
            user.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
            user.weimaihao = cursor.getString(cursor.getColumnIndexOrThrow("weimaihao"));
            user.userType = cursor.getString(cursor.getColumnIndexOrThrow("user_type"));
            user.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
            user.pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow("picture_url"));
            return user;
        } finally {
            cursor.close();
        }
    }
}
