/*
 * Holds one reminder's data and works out when a repeating reminder next falls due. The rule
 * string is searched for text markers: UNTIL= and COUNT= limit the series, while FREQ=DAILY,
 * MONTHLY, YEARLY or WEEKLY with DAYS= choose how steps are taken from startTime. Months and years
 * are counted on the Persian calendar through addPersianMonths, and isUpcoming compares the
 * current time with the result. toJson and the String constructor move the fields into and out of
 * a JSON object using the same keys.
 */
package ir.obsanor.reminder.data;

import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StructureReminder {

	private int id;
	private String title = "";
	private String desc = "";
	/**
	 * Empty by default, which contains no FREQ marker, so computeNextOccurrence then returns
	 * startTime itself.
	 */
	private String rrule = "";
	/**
	 * Epoch milliseconds, compared directly with System.currentTimeMillis; a boxed Long that stays
	 * null until it is set or read from JSON.
	 */
	private Long startTime;
	private int color;
	/**
	 * -1 matches none of the ids 0 to 6 that ReminderCategoryStructure.getAll builds, so findById
	 * returns null for it.
	 */
	private int category = -1;
	private int hasRemind ;
	private String extraText = "";
	public StructureReminder() {
	}
	public int getCategory() {
		return category;
	}
	public int getColor() {
		return color;
	}
	public String getDesc() {
		return desc;
	}
	public int getHasRemind() {
		return hasRemind;
	}
	public int getId() {
		return id;
	}
	// Next occurrence from now according to the rrule, limited by its UNTIL and COUNT parts.
	public long computeNextOccurrence() {
		// The two set calls below truncate the current time to the whole minute, so a reminder set
		// for 10:15:00 still counts as the next occurrence until 10:16:00.
		PersianCalendar persianCalendar = new PersianCalendar();
		persianCalendar.setTimeInMillis(System.currentTimeMillis());
		persianCalendar.set(PersianCalendar.SECOND , 0 );
		persianCalendar.set(PersianCalendar.MILLISECOND , 0 );
		return computeNextOccurrence(persianCalendar.getTimeInMillis());
	}
	// The first occurrence at or after now according to the rrule, limited by its UNTIL and COUNT
	// parts.
	public long computeNextOccurrence(long now) {
		long nextOccurence = startTime;
		long until = 0;
		int count = 0;
		// Everything after the marker is parsed as a long and used as a millisecond cap; 0 means
		// no cap.
		if (rrule.contains("UNTIL=")){
			String untilStr = rrule.split("UNTIL=")[1];
			if (untilStr!= null) {
				until = Long.parseLong( untilStr );
			}
		}
		// Everything after the marker is parsed as an int; 0, the default, means the series never
		// runs out.
		if (rrule.contains("COUNT=")){
			String countStr = rrule.split("COUNT=")[1];
			if (!NHelperString.isNullOrEmpty(countStr)) {
				count = Integer.parseInt( rrule.split("COUNT=")[1] );
			}
		}
		// A start still ahead is itself the next occurrence, whatever the rule.
		if ( now <= startTime ) {
			return startTime;
		}
		// Adds whole days of 86400000 ms until the result reaches now. Example: start S, now S
		// plus 2.5 days and no COUNT gives S+1d, S+2d, S+3d, and returns S+3d. With COUNT=2 the
		// loop stops at S+2d, which is before now, so isUpcoming reports false.
		if ( rrule.contains( "FREQ=DAILY") ){
			int i = 1;

			while ( now > nextOccurence) {
				if (count == 0 || i <= count ){
					nextOccurence += 86400000L;
					i ++;
				}
				else{
					break;
				}
			}
			// UNTIL replaces a later result instead of skipping it, so a series ending before the
			// computed step returns the UNTIL value.
			if ( until > 0 && nextOccurence > until ) {
				return until;
			}
			else {
				return nextOccurence;
			}
		}
		if ( rrule.contains( "FREQ=MONTHLY") ){
			int i = 1;
			// Reset to 0 so the loop runs at least once; the start itself is past here.
			nextOccurence = 0 ;
			// Each pass recomputes from startTime instead of adding to the previous result, so a
			// day clamped in a short month does not carry over into later months.
			while ( now > nextOccurence) {
				if (count == 0 || i <= count ){
					// Persian months: the same day and time i months later, e.g. 31 Shahrivar
					// gives 30 Mehr, the last day of that shorter month.
					nextOccurence = addPersianMonths( startTime, i );
					i ++;
				}
				else{
					break;
				}
			}
			if ( until > 0 && nextOccurence > until ) {
				return until;
			}
			else {
				return nextOccurence;
			}
		}
		// COUNT limits how many yearly steps run; when it runs out first, the last step is
		// returned even if it lies before now.
		if ( rrule.contains( "FREQ=YEARLY") ){
			int i = 1;
			nextOccurence = 0 ;
			while ( now > nextOccurence) {
				if (count == 0 || i <= count ){
					// Persian years: the same month, day and time i years later.
					nextOccurence = addPersianMonths( startTime, 12 * i );
					i ++;
				}
				else{
					break;
				}
			}
			if ( until > 0 && nextOccurence > until ) {
				return until;
			}
			else {
				return nextOccurence;
			}
		}
		// The text after DAYS=, up to the end of the rule, is scanned for three-letter day codes,
		// so anything written after the list is searched too.
		if ( rrule.contains("FREQ=WEEKLY") && rrule.contains("DAYS=") ){
			String weekRules[] = rrule.split("DAYS=");
			// With nothing after DAYS=, nextOccurence still holds startTime, which is already past
			// at this point.
			if (NHelperString.isNullOrEmpty(weekRules[1])){
				return nextOccurence;
			}
			// Day offsets (1..7) after the start day for each selected week day
			ArrayList<Integer> offsetOccurrences = new ArrayList<>();
			// The start's own week day picks the switch case that maps day codes to offsets; a
			// start of 0 or below, or a code that no case names, leaves the list empty.
			if (startTime > 0) {
				PersianCalendar cal          = new PersianCalendar(startTime);
				// Example: a start on MON with DAYS containing WEN and FRI gives offsets 2 and 4;
				// the start's own day, if listed, gets 7, one week later, since the start itself
				// was already handled above.
				switch (cal.getWeekDayCode()){
					case "SAT":
						if(weekRules[1].contains("SUN"))offsetOccurrences.add(1);
						if(weekRules[1].contains("MON"))offsetOccurrences.add(2);
						if(weekRules[1].contains("TUE"))offsetOccurrences.add(3);
						if(weekRules[1].contains("WEN"))offsetOccurrences.add(4);
						if(weekRules[1].contains("THU"))offsetOccurrences.add(5);
						if(weekRules[1].contains("FRI"))offsetOccurrences.add(6);
						if(weekRules[1].contains("SAT"))offsetOccurrences.add(7);
					break;
					case "SUN":
						if(weekRules[1].contains("MON"))offsetOccurrences.add(1);
						if(weekRules[1].contains("TUE"))offsetOccurrences.add(2);
						if(weekRules[1].contains("WEN"))offsetOccurrences.add(3);
						if(weekRules[1].contains("THU"))offsetOccurrences.add(4);
						if(weekRules[1].contains("FRI"))offsetOccurrences.add(5);
						if(weekRules[1].contains("SAT"))offsetOccurrences.add(6);
						if(weekRules[1].contains("SUN"))offsetOccurrences.add(7);
					break;
					case "MON":
						if(weekRules[1].contains("TUE"))offsetOccurrences.add(1);
						if(weekRules[1].contains("WEN"))offsetOccurrences.add(2);
						if(weekRules[1].contains("THU"))offsetOccurrences.add(3);
						if(weekRules[1].contains("FRI"))offsetOccurrences.add(4);
						if(weekRules[1].contains("SAT"))offsetOccurrences.add(5);
						if(weekRules[1].contains("SUN"))offsetOccurrences.add(6);
						if(weekRules[1].contains("MON"))offsetOccurrences.add(7);
					break;
					case "TUE":
						if(weekRules[1].contains("WEN"))offsetOccurrences.add(1);
						if(weekRules[1].contains("THU"))offsetOccurrences.add(2);
						if(weekRules[1].contains("FRI"))offsetOccurrences.add(3);
						if(weekRules[1].contains("SAT"))offsetOccurrences.add(4);
						if(weekRules[1].contains("SUN"))offsetOccurrences.add(5);
						if(weekRules[1].contains("MON"))offsetOccurrences.add(6);
						if(weekRules[1].contains("TUE"))offsetOccurrences.add(7);
					break;
					case "WEN":
						if(weekRules[1].contains("THU"))offsetOccurrences.add(1);
						if(weekRules[1].contains("FRI"))offsetOccurrences.add(2);
						if(weekRules[1].contains("SAT"))offsetOccurrences.add(3);
						if(weekRules[1].contains("SUN"))offsetOccurrences.add(4);
						if(weekRules[1].contains("MON"))offsetOccurrences.add(5);
						if(weekRules[1].contains("TUE"))offsetOccurrences.add(6);
						if(weekRules[1].contains("WEN"))offsetOccurrences.add(7);
					break;
					case "THU":
						if(weekRules[1].contains("FRI"))offsetOccurrences.add(1);
						if(weekRules[1].contains("SAT"))offsetOccurrences.add(2);
						if(weekRules[1].contains("SUN"))offsetOccurrences.add(3);
						if(weekRules[1].contains("MON"))offsetOccurrences.add(4);
						if(weekRules[1].contains("TUE"))offsetOccurrences.add(5);
						if(weekRules[1].contains("WEN"))offsetOccurrences.add(6);
						if(weekRules[1].contains("THU"))offsetOccurrences.add(7);
					break;
					case "FRI":
						if(weekRules[1].contains("SAT"))offsetOccurrences.add(1);
						if(weekRules[1].contains("SUN"))offsetOccurrences.add(2);
						if(weekRules[1].contains("MON"))offsetOccurrences.add(3);
						if(weekRules[1].contains("TUE"))offsetOccurrences.add(4);
						if(weekRules[1].contains("WEN"))offsetOccurrences.add(5);
						if(weekRules[1].contains("THU"))offsetOccurrences.add(6);
						if(weekRules[1].contains("FRI"))offsetOccurrences.add(7);
						break;
				}

			}
			nextOccurence = 0 ;
			int i = 0;
			// Walks week by week: in week i each candidate is startTime plus 7i plus offset days,
			// and the first one after now is taken. Example: start Monday S, offsets 2 and 4, now
			// S+5d: week 0 gives S+2d and S+4d, both past; week 1 gives S+9d, which is returned.
			while (now > nextOccurence ) {
				// Here COUNT bounds the week index, which runs from 0 to count, not the number of
				// occurrences.
				if (count == 0 || i <= count ){
					for ( int j = 0 ; j < offsetOccurrences.size() ; j++ ) {
						int offset = offsetOccurrences.get(j);
						// Both branches give the same value when i is 0.
						if ( i == 0 ) {
							nextOccurence = startTime + (offset * 86400000L);
						}
						else {
							nextOccurence = startTime + ( ( ( 7 * i ) + offset) * 86400000L) ;
						}
						// Every case adds offsets in ascending order, so the first candidate past
						// now is the earliest one in that week.
						if (nextOccurence > now) {
							break;
						}
					}

					i++;
				}
				else{

					break;
				}
			}
			if ( until > 0 && (nextOccurence > until) ) {
				return until;
			}
			else {
				return nextOccurence;
			}
		}
		return nextOccurence;
	}
	/**
	 * The same Persian day and time of day months later; a day the target month lacks (31 in a
	 * 30-day month, 30 Esfand in a common year) becomes that month's last day.
	 */
	private static long addPersianMonths(long start, int months) {
		PersianCalendar cal = new PersianCalendar(start);
		int day = cal.getPersianDay();
		// Zero-based month index. Example: month 11 plus 3 gives index 13, so the month is 13 % 12
		// + 1 = 2 and the year grows by 13 / 12 = 1.
		int index = cal.getPersianMonth() - 1 + months;
		int month = index % 12 + 1;
		cal.setPersianDate(cal.getPersianYear() + index / 12, month, 1);
		// Reaches the wanted day by adding one day at a time from the 1st; crossing into the next
		// month means the target month is too short, so one day is taken back and the loop stops.
		for (int d = 1; d < day; d++) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			if (cal.getPersianMonth() != month) {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				break;
			}
		}
		return cal.getTimeInMillis();
	}
	public String getRrule() {
		return rrule;
	}
	public Long getStartTime() {
		return startTime;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Uses the unrounded current time, for the next occurrence too; false once the rule's last
	 * occurrence, capped by UNTIL or COUNT, lies in the past.
	 */
	public Boolean isUpcoming() {
		long now = new PersianCalendar().getTimeInMillis();
		// Equal times count as upcoming. A rule with no recognised FREQ falls back to startTime,
		// so it turns false as soon as that moment passes.
		if ( now <= computeNextOccurrence(now)) {
			return true;
		}
		else {
			return false;
		}
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setHasRemind(int hasRemind) {
		this.hasRemind = hasRemind;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRrule(String rrule) {
		this.rrule = rrule;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String toJson(){
		JSONObject json = new JSONObject();
		// Writes every field except extraText, under the keys the String constructor reads back; a
		// JSONException makes the method return an empty string.
		try {
			json.put("id" , this.getId() );
			json.put("title" , this.getTitle() );
			json.put("desc" , this.getDesc() );
			json.put("rrule" , this.getRrule() );
			json.put("startTime" , this.getStartTime() );
			json.put("color" , this.getColor() );
			json.put("category" , this.getCategory() );
			json.put("hasRemind" , this.getHasRemind() );
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	public StructureReminder(String json){
		try {
			// Keys are read in turn, and missing ones keep their field defaults; an exception is
			// printed and leaves the fields read before it set and the rest at their defaults,
			// including a null startTime.
			JSONObject obj = new JSONObject(json);
			if (obj.has("id"))this.id        = obj.getInt("id");
			if (obj.has("title"))this.title     = obj.getString("title");
			if (obj.has("desc"))this.desc      = obj.getString("desc");
			if (obj.has("rrule"))this.rrule     = obj.getString("rrule");
			if (obj.has("startTime"))this.startTime = obj.getLong("startTime");
			if (obj.has("category"))this.category = obj.getInt("category");
			if (obj.has("color"))this.color   = obj.getInt("color");
			if (obj.has("hasRemind"))this.hasRemind   = obj.getInt("hasRemind");
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
