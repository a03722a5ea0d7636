/*
 * Keeps the app's local SQLite copy of settings, zones, sectors, messages, map markers, complaints
 * and chat lines. Each write builds ContentValues and goes through save or replace, or through a
 * direct update/insert for complaints. Each read runs a query and turns the rows into helper
 * objects. Every database call holds one static LOCK, so threads never interleave on the file. The
 * settings row must be added by AddSETTINGS before getApp_DataLoaded can read it.
 */
package com.brivimex.developer.cdacris;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {
    // Shared by all instances: UI and AsyncTask threads use the file one at a time.
    private static final Object LOCK = new Object();

    /**
     * The LEFT JOINs keep an active message even when its zone or sector row is missing. In that
     * case IFNULL gives an empty name instead of null.
     */
    private static final String ACTIVE_MESSAGES = "SELECT m.id, m.text, m.lat, m.lng, IFNULL(z.name, ''), IFNULL(s.name, ''),"
            + " m.zone_id, m.sector_id, m.km_start, m.km_end, m.priority FROM messages m"
            + " LEFT JOIN sectors s ON s.id = m.sector_id LEFT JOIN zones z ON z.id = m.zone_id"
            + " WHERE m.active = 1 ORDER BY m.id";

    public DBHandler(Context context) {
        // The schema is at version 1. Raising this number runs onUpgrade, which drops every table
        // along with its data.
        super(context, "cdacris.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY, app_data_loaded INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE zones (id INTEGER PRIMARY KEY, name TEXT, description TEXT, contact TEXT)");
        db.execSQL("CREATE TABLE sectors (id INTEGER PRIMARY KEY, name TEXT, description TEXT, contact TEXT, zone_id INTEGER)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, text TEXT, beat TEXT, active INTEGER,"
                + " km_start INTEGER, km_end INTEGER, priority INTEGER, sector_id INTEGER, zone_id INTEGER, lat REAL, lng REAL)");
        db.execSQL("CREATE TABLE markers (id INTEGER PRIMARY KEY, title TEXT, description TEXT, status INTEGER,"
                + " type INTEGER, lat REAL, lng REAL, icon_url TEXT)");
        db.execSQL("CREATE TABLE complaints (id INTEGER PRIMARY KEY, text TEXT, status INTEGER)");
        // chats is the only table whose ids are assigned by the database. Every other table takes
        // its id from the caller.
        db.execSQL("CREATE TABLE chats (id INTEGER PRIMARY KEY AUTOINCREMENT, complaint_id INTEGER,"
                + " direction INTEGER, text TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped and recreated, so all local data, including the loaded flag,
        // starts over after an upgrade.
        for (String table : new String[]{"settings", "zones", "sectors", "messages", "markers", "complaints", "chats"})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    private void save(String table, ContentValues cv, int conflict) {
        synchronized (LOCK) {
            // The insert happens under LOCK, so it cannot interleave with a read that another
            // thread is running.
            getWritableDatabase().insertWithOnConflict(table, null, cv, conflict);
        }
    }

    private void replace(String table, ContentValues cv) {
        save(table, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Callers hold LOCK and close the cursor.
    private Cursor query(String sql, String... args) {
        // The args are bound as strings in place of each "?". Callers pass ids through
        // Integer.toString or Cursor.getString for this reason.
        return getWritableDatabase().rawQuery(sql, args);
    }

    // Settings
    public void AddSETTINGS() {
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("app_data_loaded", 0);
        // CONFLICT_IGNORE leaves an existing row 1 untouched, so calling this at every start does
        // not reset app_data_loaded back to 0.
        save("settings", cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int getApp_DataLoaded() {
        synchronized (LOCK) {
            Cursor c = query("SELECT app_data_loaded FROM settings WHERE id = 1");
            try {
                // When the settings row is missing, this throws instead of returning a default.
                // The test helper loaded() catches that exception and treats it as not loaded.
                if (!c.moveToFirst())
                    throw new CursorIndexOutOfBoundsException("No settings row");
                return c.getInt(0);
            } finally {
                c.close();
            }
        }
    }

    public void Update_App_Data_Loaded(int loaded) {
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("app_data_loaded", loaded);
        // CONFLICT_REPLACE deletes row 1 and inserts it again with the new flag, so this also
        // creates the row if AddSETTINGS never ran.
        replace("settings", cv);
    }

    // Zones, sectors, messages and markers (the server sends changed rows again)
    public void AddUpdateZone(Zone_Helper zone) {
        ContentValues cv = new ContentValues();
        cv.put("id", zone.getId());
        cv.put("name", zone.getName());
        cv.put("description", zone.getDesc());
        cv.put("contact", zone.getcontact());
        // Replace writes the whole row, so a zone sent again overwrites every column of the stored
        // one with the same id.
        replace("zones", cv);
    }

    public void AddUpdateSector(Sector_Helper sector) {
        ContentValues cv = new ContentValues();
        cv.put("id", sector.getId());
        cv.put("name", sector.getName());
        cv.put("description", sector.getDesc());
        cv.put("contact", sector.getcontact());
        cv.put("zone_id", sector.getZone_ID());
        replace("sectors", cv);
    }

    public void AddUpdateMessage(Message_Helper msg) {
        ContentValues cv = new ContentValues();
        cv.put("id", msg.getId());
        cv.put("text", msg.getText());
        cv.put("beat", msg.getBeat());
        cv.put("active", msg.getActive());
        cv.put("km_start", msg.getKm_start());
        cv.put("km_end", msg.getKm_end());
        cv.put("priority", msg.getPriority());
        cv.put("sector_id", msg.getSector_id());
        cv.put("zone_id", msg.getZone_id());
        cv.put("lat", msg.getLat());
        cv.put("lng", msg.getLng());
        replace("messages", cv);
    }

    public void AddUpdateMarker(Marker_Helper marker) {
        ContentValues cv = new ContentValues();
        cv.put("id", marker.getId());
        cv.put("title", marker.getTitle());
        cv.put("description", marker.getDescription());
        cv.put("status", marker.getStatus());
        cv.put("type", marker.getType());
        cv.put("lat", marker.getLat());
        cv.put("lng", marker.getLng());
        cv.put("icon_url", marker.getIcon_url());
        replace("markers", cv);
    }

    // Zone headers, each followed by its sectors with their active messages
    public List<List_Helper> GetListBox() {
        List<List_Helper> list = new ArrayList<List_Helper>();
        synchronized (LOCK) {
            Cursor zones = query("SELECT id, name, description, contact FROM zones ORDER BY id");
            try {
                while (zones.moveToNext()) {
                    // A zone entry gets 0 in the fourth argument and an empty message list. A
                    // sector entry from sectorItem gets 1.
                    list.add(new List_Helper(zones.getString(1), zones.getString(2), zones.getString(3), 0, 0, new ArrayList<Message_Helper>()));
                    // This inner query runs while the zones cursor is still open. Both run under
                    // the same lock, which Java lets the same thread take again.
                    Cursor c = query("SELECT id, name, description FROM sectors WHERE zone_id = ? ORDER BY id", zones.getString(0));
                    try {
                        while (c.moveToNext())
                            list.add(sectorItem(c.getString(0), c.getString(1), c.getString(2)));
                    } finally {
                        c.close();
                    }
                }
            } finally {
                zones.close();
            }
        }
        return list;
    }

    /**
     * The caller must already hold LOCK, as GetListBox does. This method takes no lock of its own.
     */
    private List_Helper sectorItem(String sectorId, String name, String desc) {
        ArrayList<Message_Helper> msgs = new ArrayList<Message_Helper>();
        int maxPriority = 0;
        Cursor c = query("SELECT id, text, beat, active, km_start, km_end, priority, sector_id, zone_id, lat, lng"
                + " FROM messages WHERE sector_id = ? AND active = 1 ORDER BY id", sectorId);
        try {
            while (c.moveToNext()) {
                msgs.add(new Message_Helper(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4),
                        c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getDouble(9), c.getDouble(10)));
                // Active messages with priorities 1, 3 and 2 give maxPriority 3 and a count of
                // "3". A sector with no active messages gets "0" and priority 0.
                maxPriority = Math.max(maxPriority, c.getInt(6));
            }
        } finally {
            c.close();
        }
        return new List_Helper(name, desc, Integer.toString(msgs.size()), 1, maxPriority, msgs);
    }

    public ArrayList<MessagClass> GetMessages() {
        // Returns the same rows as GetTraffic but leaves Color unset.
        return activeMessages(false);
    }

    public ArrayList<MessagClass> GetTraffic() {
        // Returns the same rows as GetMessages, with Color set from each row's priority.
        return activeMessages(true);
    }

    /**
     * Reads every active message with its zone and sector names, ordered by id. withColor chooses
     * whether each entry also gets a color string.
     */
    private ArrayList<MessagClass> activeMessages(boolean withColor) {
        ArrayList<MessagClass> list = new ArrayList<MessagClass>();
        synchronized (LOCK) {
            Cursor c = query(ACTIVE_MESSAGES);
            try {
                while (c.moveToNext()) {
                    MessagClass m = new MessagClass();
                    m.id = Integer.toString(c.getInt(0));
                    m.message = c.getString(1);
                    m.lat = c.getDouble(2);
                    m.lng = c.getDouble(3);
                    m.Zone = c.getString(4);
                    m.SectorName = c.getString(5);
                    m.ZoneID = c.getInt(6);
                    m.SectorID = c.getInt(7);
                    m.km1 = c.getInt(8);
                    m.km2 = c.getInt(9);
                    if (withColor) {
                        int priority = c.getInt(10);
                        // Priority 3 and priority 2 each get their own color. Any other value,
                        // including 0 or 1, gets the third color.
                        m.Color = priority == 3 ? "#FF0000" : priority == 2 ? "#FFA500" : "#24AB31";
                    }
                    list.add(m);
                }
            } finally {
                c.close();
            }
        }
        return list;
    }

    public ArrayList<Marker_Helper> GetMarker() {
        ArrayList<Marker_Helper> list = new ArrayList<Marker_Helper>();
        synchronized (LOCK) {
            Cursor c = query("SELECT id, title, description, status, type, lat, lng, icon_url FROM markers ORDER BY id");
            try {
                while (c.moveToNext())
                    list.add(new Marker_Helper(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4),
                            c.getDouble(5), c.getDouble(6), c.getString(7)));
            } finally {
                c.close();
            }
        }
        return list;
    }

    // Complaints (status 1 registered, 2 solved) and their chat lines
    public void AddUpdateComplaint(int id, String text, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        // A null text is treated the same as an empty one, so a status-only call leaves the stored
        // text as it is.
        if (text != null && text.length() > 0)
            cv.put("text", text);    // an empty text keeps the stored one
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            // The code tries an update first. When no row has this id, update returns 0 and the
            // row is inserted instead. For example, AddUpdateComplaint(5, "", 2) on a new id
            // inserts id 5 with text "" and status 2.
            if (db.update("complaints", cv, "id = ?", new String[]{Integer.toString(id)}) == 0) {
                cv.put("id", id);
                if (!cv.containsKey("text"))
                    cv.put("text", "");
                db.insert("complaints", null, cv);
            }
        }
    }

    public int getMax_ComplaintID() {
        synchronized (LOCK) {
            // IFNULL turns the null that MAX returns on an empty table into 0, so the first
            // complaint stored locally gives 1 afterward.
            Cursor c = query("SELECT IFNULL(MAX(id), 0) FROM complaints");
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
    }

    // direction 0: from the control room, 1: from the user
    public void AddChat(int complaintId, int direction, String text) {
        ContentValues cv = new ContentValues();
        cv.put("complaint_id", complaintId);
        cv.put("direction", direction);
        cv.put("text", text);
        // The time is stored as milliseconds since the epoch.
        cv.put("time", System.currentTimeMillis());
        // CONFLICT_NONE is a plain insert. Because no id is given, the AUTOINCREMENT column
        // numbers each chat line.
        save("chats", cv, SQLiteDatabase.CONFLICT_NONE);
    }
}
