/*
 * Converts English or numeric values from a football data feed into Arabic display text and
 * reformats date strings. The date, weekday, status and event-type helpers are pure string
 * functions. The two JSON helpers change the given array in place: for each element they look up
 * Arabic team and league names in an SQLite database from AssetDatabaseOpener and overwrite the
 * English fields. An element whose lookup throws is logged and skipped, and the loop carries on
 * with the next one.
 */
package app.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;

public class ArabicText {
	/**
	 * Reads a day/month/year string and returns it as year-month-day, e.g. "05/03/2021" gives
	 * "2021-03-05"; an unparsable input returns "". The parser is lenient by default, so
	 * "32/01/2021" rolls over to "2021-02-01".
	 */
	public static String toIsoDate(String d){

		Date date1=null;
		DateFormat formatter ; 
		formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		try {
			date1 = formatter.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		
		SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String databaseFormat=f.format(date1);

		return databaseFormat;
	}

	/**
	 * Reads the input as a UTC time and formats it in the device's default time zone with the same
	 * pattern. For example, "01-06-2021 18:00" on a UTC+3 device gives "01-06-2021 21:00". A parse
	 * failure returns "".
	 */
	public static String parseUtcDateTime (String match_time){
		SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
		utcFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
		SimpleDateFormat localFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm");
		Date date = null;
		String generatedDateTime = "";
		try {
			date = utcFormat.parse(match_time);
			generatedDateTime = localFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return generatedDateTime;
	}

	/**
	 * Replaces three-letter English weekday abbreviations anywhere in the string, not just whole
	 * words, so "Sunday" keeps its trailing "day"; a null argument throws.
	 */
	public static String translateWeekday(String match_datetime){

		match_datetime=match_datetime.replace("Sat", "السبت");
		match_datetime=match_datetime.replace("Sun", "الأحد");
		match_datetime=match_datetime.replace("Mon", "الاثنين");
		match_datetime=match_datetime.replace("Tue", "الثلاثاء");
		match_datetime=match_datetime.replace("Wed", "الأربعاء");
		match_datetime=match_datetime.replace("Thu", "الخميس");
		match_datetime=match_datetime.replace("Fri", "الجمعة");
		return match_datetime;
	}

	/**
	 * Applies substring replacements first, then exact-match numeric codes, then substring codes,
	 * and finally turns a bare integer into a match minute.
	 */
	public static String translateMatchStatus(String match_datetime)
	{
		match_datetime=match_datetime.replace("Postponed", "تأجلت");
		match_datetime=match_datetime.replace("Finished", "أنتهت");
		match_datetime=match_datetime.replace("Finished", "أنتهت");
		match_datetime=match_datetime.replace("Cancelled", "ألغيت");
		match_datetime=match_datetime.replace("Half Time", "الشوط الأول");
		// The "After ..." phrases are replaced before the plain "Penalties" line, so the longer
		// phrase becomes one Arabic label instead of leaving "After " in front.
		match_datetime=match_datetime.replace("After Pen.", "بعد ركلات الترجيح");
		match_datetime=match_datetime.replace("After pen.", "بعد ركلات الترجيح");
		match_datetime=match_datetime.replace("After Penalties", "بعد ركلات الترجيح");
		match_datetime=match_datetime.replace("Penalties", "ركلات الترجيح");
		match_datetime=match_datetime.replace("Extra Time", "وقت اضافي ");
		match_datetime=match_datetime.replace("TO finish", "نتيجة غير نهائية");
		match_datetime=match_datetime.replace("FRO", "");
		match_datetime=match_datetime.replace("Final result only", "");
		match_datetime=match_datetime.replace("After ET", "بعد الأشواط الإضافية");
		match_datetime=match_datetime.replace("Awaitingupdates", "في انتظار التحديثات");
		match_datetime=match_datetime.replace("Awarded", "انسحاب المنافس");
		match_datetime=match_datetime.replace("Abandoned", "لم تكتمل المباراة");
		match_datetime=match_datetime.replace("Interrupted", "ايقاف المباراة");
		// Marks stoppage time, e.g. "90+3" becomes "90'+3".
		match_datetime=match_datetime.replace("+", "'+");

		// Numeric status codes
		if(match_datetime.equals("5")){match_datetime = match_datetime.replace("5","تأجلت");}
		// These checks run only when the whole string is exactly the code, and they run before the
		// minute step, so a bare "5" becomes a label and never "5'".
		if(match_datetime.equals("3")){match_datetime = match_datetime.replace("3","أنتهت");}
		if(match_datetime.equals("4")){match_datetime = match_datetime.replace("4","أوقفت");}
		if(match_datetime.equals("7")){match_datetime = match_datetime.replace("7","استراحة");}
		if(match_datetime.equals("8")){match_datetime = match_datetime.replace("8","شوط 2");}
		if(match_datetime.equals("2")){match_datetime = match_datetime.replace("2","لم تبدأ");}
		if(match_datetime.equals("6")){match_datetime = match_datetime.replace("6","شوط 1");}

		// Unlike the checks above, these replace the code wherever it appears inside the string.
		match_datetime = match_datetime.replace("119","ألغيت");
		match_datetime = match_datetime.replace("155","بعد ركلات");
		match_datetime = match_datetime.replace("154","أشواط اضافية");
		match_datetime = match_datetime.replace("167","انسحاب المنافس");
		match_datetime = match_datetime.replace("111","تركت اللعبة");

		// A plain number is the match minute
		try{
			// Only text that is still a plain integer gets an apostrophe, e.g. "67" becomes "67'".
			// Any other text fails to parse, the exception is ignored, and the text is returned
			// unchanged.
			match_datetime = Integer.parseInt(match_datetime)+"'";
		}
		catch (Exception e)
		{

		}
		return match_datetime;
	}

		/**
		 * Maps an exact statistic code to its Arabic label. Codes without a branch (such as 17, 18
		 * and 22) and any other text are returned unchanged.
		 */
		public static String translateEventType(String eventType){
		
        if(eventType.equals("1")){eventType = eventType.replace("1","بطاقات صفراء");}
        else if(eventType.equals("2")){eventType = eventType.replace("2","بطاقات حمراء");}
        else if(eventType.equals("3")){eventType = eventType.replace("3","اجمالي التسديدات");}
        else if(eventType.equals("4")){eventType = eventType.replace("4","تسديدات على المرمى");}
        else if(eventType.equals("5")){eventType = eventType.replace("5","تسديدات خارج المرمى");}
        else if(eventType.equals("6")){eventType = eventType.replace("6","تسديدات تم اعتراضها");}
        else if(eventType.equals("7")){eventType = eventType.replace("7","العرضيات");}     
        else if(eventType.equals("8")){eventType = eventType.replace("8","ضربات ركنية");}
        else if(eventType.equals("9")){eventType = eventType.replace("9","حالات تسلسل");}
        else if(eventType.equals("10")){eventType = eventType.replace("10","الاستحواذ");}
        else if(eventType.equals("11")){eventType = eventType.replace("11","هجمات");}
        else if(eventType.equals("12")){eventType = eventType.replace("12","مخالفات");}
        else if(eventType.equals("13")){eventType = eventType.replace("13","ركلات حرة");}
        else if(eventType.equals("14")){eventType = eventType.replace("14","ضربات مرمى");}
        else if(eventType.equals("15")){eventType = eventType.replace("15","رميات تماس");}
        else if(eventType.equals("16")){eventType = eventType.replace("16","هجوم خطير");}
        else if(eventType.equals("19")){eventType = eventType.replace("19","تمريرات صحيحة");}
        else if(eventType.equals("20")){eventType = eventType.replace("20","افتكاك كرة");}
        else if(eventType.equals("21")){eventType = eventType.replace("21","تمريرات");}
        else if(eventType.equals("23")){eventType = eventType.replace("23","تصديات الحارس");}
        else if(eventType.equals("24")){eventType = eventType.replace("24","فرص خطيرة");}
        else if(eventType.equals("25")){eventType = eventType.replace("25","في القائم");}
		
		return eventType;
	}
	


/**
 * Works on each match object in turn. A new opener and database handle are created for every
 * element.
 */
public static JSONArray translateMatchNames(JSONArray valuesJS, Activity act)
{
	
	for(int i=0;i<valuesJS.length();i++)
	{
		try{
			AssetDatabaseOpener dbTranslate = new AssetDatabaseOpener(act);
			SQLiteDatabase databaseTranslate = dbTranslate.getDatabase();
			// Looks up the home team by its id. If several rows match, each one overwrites the
			// name in turn, so the last row wins.
			Cursor cursorTranslate = databaseTranslate.rawQuery("select name_ar from teams where key_id = ?", new String[]{valuesJS.getJSONObject(i).getString("match_hometeam_id")});
			cursorTranslate.moveToFirst();
			while (!cursorTranslate.isAfterLast()) {

				valuesJS.getJSONObject(i).remove("match_hometeam_name");
				valuesJS.getJSONObject(i).put("match_hometeam_name", cursorTranslate.getString(0));
				cursorTranslate.moveToNext();
			}
			// With no match, the name stays in English and "id_name" is logged under the
			// "translate" tag so the missing team can be found.
			if(cursorTranslate.getCount()<1){Log.v("translate", valuesJS.getJSONObject(i).getString("match_hometeam_id")+"_"+ valuesJS.getJSONObject(i).getString("match_hometeam_name"));}
			cursorTranslate.close();

			Cursor cursorTranslate2 = databaseTranslate.rawQuery("select name_ar from teams where key_id = ?", new String[]{valuesJS.getJSONObject(i).getString("match_awayteam_id")});
			cursorTranslate2.moveToFirst();
			while (!cursorTranslate2.isAfterLast()) {

				valuesJS.getJSONObject(i).remove("match_awayteam_name");
				valuesJS.getJSONObject(i).put("match_awayteam_name", cursorTranslate2.getString(0));
				cursorTranslate2.moveToNext();
			}

			if(cursorTranslate2.getCount()<1){Log.v("translate", valuesJS.getJSONObject(i).getString("match_awayteam_id")+"_"+ valuesJS.getJSONObject(i).getString("match_awayteam_name"));}
			cursorTranslate2.close();

			Cursor cursorTranslate3 = databaseTranslate.rawQuery("select league_name_ara from leagues where league_id_api = ?", new String[]{valuesJS.getJSONObject(i).getString("league_id")});
			cursorTranslate3.moveToFirst();
			while (!cursorTranslate3.isAfterLast()) {

				valuesJS.getJSONObject(i).remove("league_name");
				valuesJS.getJSONObject(i).put("league_name", cursorTranslate3.getString(0));
				cursorTranslate3.moveToNext();
			}
			cursorTranslate3.close();
		}
		catch(Exception e)
		{
			// A missing JSON key or a database error ends work on this element only. Any name
			// already replaced for it stays replaced.
			Log.v("dbError", e.toString());
		}

	}
	return valuesJS;
}
/**
 * Same per-element lookup as translateMatchNames, but it reads table team_36 by CompetitorID and
 * writes team_name. put replaces an existing value, so no remove is needed first.
 */
public static JSONArray translateTeamNames(JSONArray valuesJS, Activity act)
{
	for(int i=0;i<valuesJS.length();i++)
	{
		try{
			AssetDatabaseOpener dbTranslate = new AssetDatabaseOpener(act);
			SQLiteDatabase databaseTranslate = dbTranslate.getDatabase();
			Cursor cursorTranslate = databaseTranslate.rawQuery("select name_ar from team_36 where team_id = ?", new String[]{valuesJS.getJSONObject(i).getString("CompetitorID")});
			cursorTranslate.moveToFirst();
			while (!cursorTranslate.isAfterLast()) {
				valuesJS.getJSONObject(i).put("team_name", cursorTranslate.getString(0));
				cursorTranslate.moveToNext();
			}
			cursorTranslate.close();
		}
		catch(Exception e)
		{
			Log.v("dbError", e.toString());
		}

	}
	return valuesJS;
}
}
