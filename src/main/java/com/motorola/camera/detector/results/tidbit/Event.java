/*
 * Holds the fields of one detected calendar event and turns them into user actions: a calendar
 * insert intent, a map view of its place, clipboard text, and a share of an iCalendar file.
 * Callers fill the public fields directly. getAllActions then asks each builder in turn (calendar,
 * map, copy, share) and keeps only those that return an action. Every builder reads the fields as
 * they stand at call time. getShareAction also writes the file to the app's external cache on each
 * call, overwriting the file left by the previous call.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Event implements ITidbitData {
    private static final String TAG = Event.class.getSimpleName();

    /**
     * An unknown numeric value for latitude or longitude
     */
    public static final double NOT_SET = -1000.1;

    private static final String EMPTY_STRING = "";
    private static final String ICAL_FILE_NAME = "invite.ics";
    /**
     * Every iCalendar line written in getShareAction ends with this CR LF pair, whatever the
     * platform line separator is.
     */
    private static final String ICAL_NEWLINE = "\r\n";
    // iCalendar fields
    private static final String ICAL_BEGIN = "BEGIN:VCALENDAR";
    private static final String ICAL_VERISION = "VERSION:2.0";
    private static final String ICAL_PRODID = "PRODID:-//Example Vendor//NONSGML v1.0//EN";
    private static final String ICAL_BEGIN_EVENT = "BEGIN:VEVENT";
    /**
     * Filled with SystemClock.uptimeMillis() in getShareAction, so calls made at different moments
     * within one boot get different UIDs; the count restarts after a reboot.
     */
    private static final String ICAL_UID = "UID:%s@vendor.example";
    private static final String ICAL_DTSTAMP = "DTSTAMP:";
    private static final String ICAL_DTSTART = "DTSTART:";
    private static final String ICAL_DTEND = "DTEND:";
    private static final String ICAL_SUMMARY = "SUMMARY:";
    private static final String ICAL_DESC = "DESCRIPTION:";
    private static final String ICAL_LOCATION = "LOCATION:";
    private static final String ICAL_END_EVENT = "END:VEVENT";
    private static final String ICAL_END = "END:VCALENDAR";
    // Convenience objects for viewing object as string
    private static final String BRACKET_OPEN = "[";
    private static final String BRACKET_CLOSE = "]";
    private static final String COMMA_DELIM = ", ";
    // Constants for formatting DTSTAMP, DTSTART, and DTEND in yyyyMMdd'T'HHmmss'Z' format
    private static final String ICAL_DATE_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    private static final DateFormat DATE_FORMAT;

    static {
        DATE_FORMAT = new java.text.SimpleDateFormat(ICAL_DATE_FORMAT);
        // Setting UTC makes the literal 'Z' in the pattern hold: a start of 09:30 in a UTC+2 zone
        // is written with time part T073000Z.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String summary;
    public Date start;
    /**
     * startAllDay and endAllDay only change the copy text, where they append the all-day label;
     * the calendar intent and the iCalendar file ignore them.
     */
    public boolean startAllDay;
    public Date end;
    public boolean endAllDay;
    public String location;
    public String organizer;
    /**
     * Organizer and attendees are used only in the copy text and in getFieldsCount. There, each
     * attendee counts as a separate field.
     */
    public String[] attendees;
    public String description;
    /**
     * The map and copy builders use coordinates only when both differ from NOT_SET. The comparison
     * is exact, so any other value, including 0, counts as set.
     */
    public double latitude = NOT_SET;       // NOT_SET is unknown
    public double longitude = NOT_SET;      // NOT_SET is unknown

    /**
     * Get an event object that launches the calendar app to create an event
     *
     * @param event a valid event object
     * @return an Action object that can be used to add this event to a calendar
     */
    public static TidbitAction getEventAction(final Event event) {
        // Becomes true once any one of the five fields below is put on the intent; an event with
        // none of them yields no calendar action.
        boolean eventDetected = false;

        // ACTION_INSERT on the Events content URI with the event MIME type opens a calendar app's
        // new-event screen, prefilled from the extras added below.
        final Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(Events.CONTENT_URI);
        intent.setType(MIME_TYPE_EVENT);

        if(event.summary != null && !event.summary.isEmpty()) {
            intent.putExtra(Events.TITLE, event.summary);
            eventDetected = true;
        }

        if(event.description != null && !event.description.isEmpty()) {
            intent.putExtra(Events.DESCRIPTION, event.description);
            eventDetected = true;
        }

        if(event.start != null) {
            // Begin and end times go in as epoch milliseconds, the form these CalendarContract
            // extras take.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.start.getTime());
            eventDetected = true;
        }

        if(event.end != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.end.getTime());
            eventDetected = true;
        }

        if(event.location != null && !event.location.isEmpty()) {
            intent.putExtra(Events.EVENT_LOCATION, event.location);
            eventDetected = true;
        }

        // Null is returned both when nothing was set and when TidbitAction.isSupported rejects the
        // intent, so callers must check for null.
        if(eventDetected && TidbitAction.isSupported(intent)) {
            return new IntentAction(Resource.EVENT, intent);
        }
        return null;
    }

    /**
     * Get a geo location object that launches the map app
     *
     * @param event a valid event object that has a location
     * @return an action object that can be used to launch the map app at the
     *         location our event occurs
     */
    public static TidbitAction getGeoLocationAction(final Event event) {
        TidbitAction action = null;

        // Both coordinates differing from NOT_SET select the coordinate form, even if location
        // text is also present.
        final boolean haveLatLong = event.latitude != NOT_SET && event.longitude != NOT_SET;
        if(haveLatLong) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The scheme-specific part is latitude, comma, longitude: latitude 48.85 and longitude
            // 2.35 give "48.85,2.35" under the geo scheme.
            intent.setData(Uri.fromParts(SCHEME_GEO, event.latitude + COMMA + event.longitude, null));
            if(TidbitAction.isSupported(intent)) {
                action = new IntentAction(Resource.LOCATION, intent);
            }
        } else if(event.location != null && !event.location.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format(SCHEME_GEO_ADDRESS, Uri.encode(event.location))));
            if(TidbitAction.isSupported(intent)) {
                action = new IntentAction(Resource.LOCATION, intent);
            }
        }

        return action;
    }

    @Override
    public Kind getKind() {
        return Kind.Event;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();

        // The list keeps this order: calendar, map, copy, share. Builders that return null are
        // skipped, so the list can be empty.
        TidbitAction action = getEventAction(this);
        if(action != null) {
            actions.add(action);
        }

        action = getGeoLocationAction(this);
        if(action != null) {
            actions.add(action);
        }

        action = getCopyAction();
        if(action != null) {
            actions.add(action);
        }

        // getShareAction writes the iCalendar file each time, so building this list touches
        // external storage.
        action = getShareAction();
        if(action != null) {
            actions.add(action);
        }

        return actions;
    }

    @Override
    public List<String> getAllActionsInfo() {
        List<String> actions = new ArrayList<String>();

        StringBuilder actionInfo = new StringBuilder();
        // The single entry is the localized event label and ": ", followed by the summary. If the
        // summary is null or empty, the start Date's toString() text follows instead, and if that
        // is also missing, nothing follows.
        actionInfo.append(CameraApp.getInstance().getString(R.string.aware_info_event)).append(COLON).append(SPACE);
        if(summary != null && !summary.isEmpty()) {
            actionInfo.append(summary);
        } else if(start != null) {
            actionInfo.append(start);
        }
        actions.add(actionInfo.toString());

        return actions;
    }

    @Override
    public TidbitAction getShareAction() {
        TidbitAction eventAction = null;

        // When external storage is not mounted, no file is written and null is returned.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            BufferedWriter writer = null;
            // The fixed name means each call overwrites the file the previous share used.
            final File tempFile = new File(CameraApp.getInstance().getExternalCacheDir(), ICAL_FILE_NAME);
            try {
                // Write out the event data to a temporary file
                writer = new BufferedWriter(new FileWriter(tempFile));

                writer.write(ICAL_BEGIN + ICAL_NEWLINE);
                writer.write(ICAL_VERISION + ICAL_NEWLINE);
                writer.write(ICAL_PRODID + ICAL_NEWLINE);
                writer.write(ICAL_BEGIN_EVENT + ICAL_NEWLINE);
                writer.write(String.format(ICAL_UID, SystemClock.uptimeMillis()) + ICAL_NEWLINE);
                // DTSTAMP is the moment of writing, in UTC.
                writer.write(ICAL_DTSTAMP + DATE_FORMAT.format(new Date()) + ICAL_NEWLINE);
                // Start time is optional
                if(start != null) {
                    writer.write(ICAL_DTSTART + DATE_FORMAT.format(start) + ICAL_NEWLINE);
                }
                // End time is optional
                if(end != null) {
                    writer.write(ICAL_DTEND + DATE_FORMAT.format(end) + ICAL_NEWLINE);
                }
                // Summary is optional
                if(summary != null && !summary.isEmpty()) {
                    // Summary, description and location text pass through Contact.vcardEscape
                    // before being written; dates and fixed lines do not.
                    writer.write(ICAL_SUMMARY +  Contact.vcardEscape(summary) + ICAL_NEWLINE);
                }
                // Description is optional
                if(description != null && !description.isEmpty()) {
                    writer.write(ICAL_DESC + Contact.vcardEscape(description) + ICAL_NEWLINE);
                }
                // Location is optional
                if(location != null && !location.isEmpty()) {
                    writer.write(ICAL_LOCATION + Contact.vcardEscape(location) + ICAL_NEWLINE);
                }
                writer.write(ICAL_END_EVENT + ICAL_NEWLINE);
                writer.write(ICAL_END + ICAL_NEWLINE);
            } catch(IOException ioe) {
                if(Util.DEBUG) {
                    Log.d(TAG, "iCalendar IOException:" + ioe);
                }
                // A write failure yields no share action. The finally block still closes the
                // writer before this return takes effect.
                return eventAction;
            } finally {
                // writer stays null if the FileWriter constructor threw, and then there is nothing
                // to close.
                if(writer != null) {
                    Util.closeSilently(writer);
                }
            }

            // Share the written iCal file
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(MIME_TYPE_ICAL);
            // The finished file is attached by its file Uri from Uri.fromFile, along with the
            // text/calendar type.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));

            if(TidbitAction.isSupported(intent)) {
                eventAction = new IntentAction(Resource.SHARE, intent);
            }
        }
        return eventAction;
    }

    @Override
    public TidbitAction getCopyAction() {
        ClipboardAction clipboardAction = null;
        String copyContents = null;
        // Fields go through TidbitAction.addToCopyString in this order: summary, description,
        // start, end, location, coordinates, organizer, attendees. This sets the line order of the
        // clip text.
        ArrayList<String> copyStrings = new ArrayList<String>();

        final CameraApp cameraApp = CameraApp.getInstance();
        try {
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_event_summary),summary);
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_event_description), description);
            if(start != null) {
                TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_event_start),
                        start + (startAllDay ? cameraApp.getString(R.string.aware_copy_event_all_day) : EMPTY_STRING));
            }
            if(end != null) {
                TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_event_end),
                        end + (endAllDay ? cameraApp.getString(R.string.aware_copy_event_all_day) : EMPTY_STRING));
            }
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_event_location), location);
            // Latitude and Longitude are optional
            if(latitude != NOT_SET && longitude != NOT_SET) {
                TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_gps),
                        BRACKET_OPEN + latitude + COMMA_DELIM + longitude + BRACKET_CLOSE);
            }
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_event_organizer), organizer);
            TidbitAction.addToCopyString(copyStrings, cameraApp.getString(R.string.aware_copy_event_attendees),
                    attendees, cameraApp.getString(R.string.aware_copy_delim_list));
        } catch(NullPointerException npe) {
            if(Util.DEBUG) {
                Log.d(TAG, "NPE: " + npe);
            }
        }

        if(copyStrings.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < copyStrings.size(); i++) {
                sb.append(copyStrings.get(i));
                // Entries are joined with a newline unless the text so far already ends in one,
                // and none follows the last entry: ["A", "B\n", "C"] gives "A\nB\nC".
                if((i < (copyStrings.size() - 1)) && (sb.charAt(sb.length() - 1) != '\n')) {
                    sb.append('\n');
                }
            }
            copyContents = sb.toString();
        }

        final String label = CameraApp.getInstance().getResources().getString(R.string.app_name);
        // With no gathered entries there is no clipboard action.
        if(copyContents != null) {
            clipboardAction = new ClipboardAction(ClipData.newPlainText(label, copyContents));
        }

        return clipboardAction;
    }

    @Override
    public int getFieldsCount() {
        // Each non-null field counts once, and so do each attendee and each coordinate not equal
        // to NOT_SET. Only null is tested, so an empty string still counts. A summary, a start,
        // three attendees and both coordinates give 7.
        int count = summary == null ? 0 : 1;
        count += start == null ? 0 : 1;
        count += end == null ? 0 : 1;
        count += location == null ? 0 : 1;
        count += organizer == null ? 0 : 1;
        count += attendees == null ? 0 : attendees.length;
        count += description == null ? 0 : 1;
        count += latitude == NOT_SET ? 0 : 1;
        count += longitude == NOT_SET ? 0 : 1;
        return count;
    }

    @Override
    public String toString() {
        return "Event{" +
                "summary='" + summary + '\'' +
                ", start=" + start +
                ", startAllDay=" + startAllDay +
                ", end=" + end +
                ", endAllDay=" + endAllDay +
                ", location='" + location + '\'' +
                ", organizer='" + organizer + '\'' +
                ", attendees=" + Arrays.toString(attendees) +
                ", description='" + description + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
