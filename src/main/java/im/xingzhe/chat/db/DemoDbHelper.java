/*
 * Opens a per-user SQLite database named after the chat client's current user name and creates or
 * migrates its uers, new_friends_msgs, pref and robots tables. One static instance is built lazily
 * from the application context, and the file name is fixed at that moment. releaseInstance
 * therefore has to run before another user's database can be opened. Upgrade steps run in version
 * order so that any older version reaches 5.
 */
package im.xingzhe.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import im.xingzhe.chat.ChatClient;

/**
 * SQLite 数据库操作
 */
public class DemoDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this needs a matching step in onUpgrade, or existing databases keep the old schema.
     */
    private static final int dbVersion = 5;
    private static DemoDbHelper instance;
    /**
     * The table name uers is also used as written by the ALTER in onUpgrade, so both must change
     * together.
     */
    private static final String CREATE_USERS_TABLE = "CREATE TABLE uers (nick TEXT, avatar TEXT, username TEXT PRIMARY KEY);";
    private static final String CREATE_NEW_FRIENDS_MSGS_TABLE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT); ";
    private static final String CREATE_ROBOTS_TABLE = "CREATE TABLE robots (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);";
    private static final String CREATE_PREF_TABLE = "CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);";

    private DemoDbHelper(Context context) {
        super(context, getDbName(), null, dbVersion);
    }

    /**
     * The first call fixes the database name for the current user. Later calls ignore their
     * context and return that same instance until releaseInstance clears it.
     */
    public static DemoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DemoDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * For example, the user name "rider1" yields "rider1_demo.db".
     */
    private static String getDbName() {
        String username = ChatClient.getInstance().getCurrentUserName();
        return username + "_demo.db";
    }

    /**
     * Creates the final schema directly, including avatar and unreadMsgCount, so a fresh install
     * runs none of the upgrade steps.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_USERS_TABLE);
        db.execSQL(CREATE_NEW_FRIENDS_MSGS_TABLE);
        db.execSQL(CREATE_PREF_TABLE);
        db.execSQL(CREATE_ROBOTS_TABLE);
    }

    /**
     * The checks are independent rather than else-if, so an upgrade from 1 runs all four steps in
     * order, while one from 3 runs only the last two.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            String sql = "ALTER TABLE uers ADD COLUMN avatar TEXT ;";
            db.execSQL(sql);
        }
        if (oldVersion < 3) {
            db.execSQL(CREATE_PREF_TABLE);
        }
        if (oldVersion < 4) {
            db.execSQL(CREATE_ROBOTS_TABLE);
        }
        if (oldVersion < 5) {
            String sql = "ALTER TABLE new_friends_msgs ADD COLUMN unreadMsgCount INTEGER ;";
            db.execSQL(sql);
        }
    }

    /**
     * Acts on the static instance, whichever object it is called on. Clearing the instance even
     * when closing fails lets the next getInstance build a helper for the then-current user.
     */
    public void releaseInstance() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }


}
