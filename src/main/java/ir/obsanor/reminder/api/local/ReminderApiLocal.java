/*
 * Reads and writes reminder events and their remind minutes through the NDataBaseHelperV2 taken
 * from LocalApp. Event times are kept in the startTime column in seconds: writers divide the
 * millisecond value by 1000 and readers multiply by 1000, so sub-second parts are lost. Every
 * method first checks that the helper was obtained. The data methods pass each exception to
 * ErrorHandlerRemote.logException instead of throwing, leaving the caller with an empty list, a
 * default object or 0.
 */
package ir.obsanor.reminder.api.local;

import android.content.Context;
import android.database.Cursor;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.data.api.local.LocalApp;
import ir.obsanor.data.api.local.db.CursorUtil;
import ir.obsanor.data.api.local.db.NDataBaseHelperV2;
import ir.obsanor.data.api.remote.Exeption.ErrorHandlerRemote;
import ir.obsanor.reminder.data.StructureReminder;

import java.util.ArrayList;

public class ReminderApiLocal {
    /**
     * Stays null when the constructor fails, and every method then does nothing and returns its
     * empty result.
     */
    private NDataBaseHelperV2 dbHelper = null;

    public ReminderApiLocal(Context context) {
        try {
            LocalApp localApp = new LocalApp(context);
            this.dbHelper = localApp.getDatabaseHelper();
            // The helper is taken before localApp.closeDatabase runs, and the methods below keep
            // using it afterwards.
            localApp.closeDatabase();
        } catch (Exception e) {
            ErrorHandlerRemote.logException(e);
        }
    }

    public void close() {
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
    }

    /**
     * Turns every row of cursor into a StructureReminder. If an exception occurs part way, the
     * rows read so far are still returned, and the caller keeps responsibility for closing the
     * cursor.
     */
    private ArrayList<StructureReminder> readReminders(Cursor cursor) {
        ArrayList<StructureReminder> reminders = new ArrayList<>();
        if (this.dbHelper != null && cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        StructureReminder structureReminder = new StructureReminder();
                        structureReminder.setId(CursorUtil.readInt(cursor, "id"));
                        structureReminder.setTitle(CursorUtil.readString(cursor, "title"));
                        structureReminder.setDesc(CursorUtil.readString(cursor, "desc"));
                        // startTime is stored in seconds; for example, 90 becomes 90000 ms.
                        structureReminder.setStartTime(CursorUtil.readLong(cursor, "startTime") * 1000);
                        structureReminder.setCategory(CursorUtil.readInt(cursor, "occasion"));
                        structureReminder.setColor(CursorUtil.readInt(cursor, "color"));
                        structureReminder.setRrule(CursorUtil.readString(cursor, "rrule"));
                        structureReminder.setHasRemind(CursorUtil.readInt(cursor, "hasRemind"));
                        reminders.add(structureReminder);
                    }
                }
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }
        return reminders;
    }

    /**
     * Stores startTime in whole seconds, so 90500 ms is written as 90; a null startTime throws on
     * unboxing and is only logged. A null title, desc or rrule is bound as the text "null",
     * because String.valueOf turns null into that word.
     */
    public void insertEvent(int id, String title, String desc, String rrule, int category, int color, Long startTime, int hasRemind) {
        if (this.dbHelper != null) {
            try {
                // Values are bound as text, as the quoted literals used to be
                this.dbHelper.getDatabase().execSQL("INSERT INTO  event(id,title,desc ,occasion, startTime , color ,rrule , hasRemind) " +
                        "VALUES(?,?,?,?,?,?,?,?)", new Object[]{String.valueOf(id), String.valueOf(title), String.valueOf(desc), String.valueOf(category), String.valueOf(startTime / 1000L), String.valueOf(color), String.valueOf(rrule), String.valueOf(hasRemind)});
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }
    }

    /**
     * Adds one row per call with no duplicate check; getRemindMinutes later collapses repeated
     * minutes.
     */
    public void insertRemind(int id_event, int minute) {
        if (this.dbHelper != null) {
            try {
                this.dbHelper.getDatabase().execSQL("INSERT INTO  remind(event_id,minute) " +
                        "VALUES('" + id_event + "','" + minute + "' )");
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }
    }


    /**
     * The id value comes last in the argument array because the WHERE placeholder follows the
     * seven SET placeholders; starttime follows the same seconds rule as insertEvent.
     */
    public void updateEvent(int id, String title, String desc, String rrule, int category, int color, Long starttime, int hasRemind) {
        if (this.dbHelper != null) {
            try {
                // Values are bound as text, as the quoted literals used to be
                this.dbHelper.getDatabase().execSQL("UPDATE event SET title=?, desc=?, occasion=?, startTime=?, color=?,rrule=?, hasRemind=?  where id=?", new Object[]{String.valueOf(title), String.valueOf(desc), String.valueOf(category), String.valueOf(starttime / 1000L), String.valueOf(color), String.valueOf(rrule), String.valueOf(hasRemind), String.valueOf(id)});
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }

    }

    /**
     * Returns a new StructureReminder whose setters were never called when no row matches, the
     * helper is missing or the query fails, so it never returns null; only the first matching row
     * is read.
     */
    public StructureReminder getReminder(int id) {
        StructureReminder structureReminder = new StructureReminder();
        if (this.dbHelper != null) {
            try {
                Cursor cursor = this.dbHelper.getDatabase().rawQuery("SELECT * FROM event  WHERE id='" + id + "'", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    structureReminder.setId(CursorUtil.readInt(cursor, "id"));
                    structureReminder.setTitle(CursorUtil.readString(cursor, "title"));
                    structureReminder.setDesc(CursorUtil.readString(cursor, "desc"));
                    structureReminder.setStartTime(CursorUtil.readLong(cursor, "startTime") * 1000);
                    structureReminder.setCategory(CursorUtil.readInt(cursor, "occasion"));
                    structureReminder.setColor(CursorUtil.readInt(cursor, "color"));
                    structureReminder.setRrule(CursorUtil.readString(cursor, "rrule"));
                    structureReminder.setHasRemind(CursorUtil.readInt(cursor, "hasRemind"));
                }
                cursor.close();
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }

        return structureReminder;
    }

    /**
     * Returns the highest event id, or 0 for an empty table, a missing helper or a failed query.
     */
    public int getLastEventId() {
        int LastEventId = 0;
        if (this.dbHelper != null) {
            try {
                Cursor cursor = this.dbHelper.getDatabase().rawQuery("SELECT * FROM event   order by id desc LIMIT 1;", null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    LastEventId = (CursorUtil.readInt(cursor, "id"));
                }
                cursor.close();
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }
        return LastEventId;
    }

    /**
     * ascending true keeps only reminders whose isUpcoming is true, earliest startTime first;
     * false keeps the others, latest first. The filtering is done on the list readReminders built,
     * after the query returns.
     */
    public ArrayList getReminders(boolean ascending) {
        ArrayList<StructureReminder> reminders = new ArrayList<>();
        if (this.dbHelper != null) {
            try {
                Cursor cur = this.dbHelper.getDatabase().rawQuery("SELECT * FROM event  order by startTime " + (ascending ? "asc" : "desc"), null);
                ArrayList<StructureReminder> structureReminders = readReminders(cur);
                for (StructureReminder structureReminder : structureReminders) {
                    if ((!ascending && !structureReminder.isUpcoming()) || (ascending && structureReminder.isUpcoming())) {
                        reminders.add(structureReminder);
                    }
                }
                cur.close();
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }
        return reminders;
    }

    /**
     * Returns each minute stored for the event once, in ascending order, because the query groups
     * by minute; for example, rows 10, 5, 10 give [5, 10].
     */
    public ArrayList getRemindMinutes(int id_event) {
        ArrayList<Integer> getRemindMinutes = new ArrayList<>();
        if (this.dbHelper != null) {
            try {
                Cursor cursor = this.dbHelper.getDatabase().rawQuery("SELECT * FROM remind  WHERE event_id='" + id_event + "' group by minute order by minute asc ", null);

                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        getRemindMinutes.add(CursorUtil.readInt(cursor, "minute"));
                    }
                }
                cursor.close();
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }
        return getRemindMinutes;
    }

    /**
     * The statement names only the event table; remind rows for the same id are removed through
     * deleteRemind.
     */
    public void deleteEvent(int event_id) {
        if (this.dbHelper != null) {
            try {
                NLog.print("DELETE FROM event WHERE id='" + event_id + "' ");
                this.dbHelper.getDatabase().execSQL("DELETE FROM event WHERE id='" + event_id + "' ");
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }

    }

    /**
     * Deletes every remind row for the event id; an id with no rows changes nothing.
     */
    public void deleteRemind(int event_id) {
        if (this.dbHelper != null) {
            try {
                NLog.print("DELETE FROM remind WHERE event_id='" + event_id + "' ");
                this.dbHelper.getDatabase().execSQL("DELETE FROM remind WHERE event_id='" + event_id + "' ");
            } catch (Exception e) {
                ErrorHandlerRemote.logException(e);
            }
        }

    }
}
