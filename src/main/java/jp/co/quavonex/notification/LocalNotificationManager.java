/*
 * Schedules local notifications with AlarmManager, keyed by caller-chosen string ids. The ids are
 * kept in a set that is persisted as one comma-joined string in private shared preferences. Each
 * set method first calls remove to cancel the old alarm for that id, then schedules a new alarm,
 * records the id and saves. Every alarm carries a broadcast PendingIntent to
 * DragonPokerLocalNotificationReceiver with the body and action as extras. get returns a fresh
 * instance each time, and that instance reloads the ids from preferences.
 */
package jp.co.quavonex.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import jp.co.quavonex.drapokerplugin.DragonPokerLocalNotificationReceiver;
import jp.co.quavonex.util.date.Datetime;

public class LocalNotificationManager {
    private static final String IDS_KEY = "IDS_KEY";
    private static final String PREFERENCES_KEY = LocalNotificationManager.class.getName() + ".PREFERENCES_KEY";
    
    private Context        context;
    private SharedPreferences preferences;
    private Set<String>    notificationIds;
    private AlarmManager   alarmManager;
    
    private LocalNotificationManager(Context context) {
		// The constructor rebuilds the id set from the saved string, for example "a,b" becomes {a,
		// b}.
		this.notificationIds = new HashSet<String>();
		this.context = context;
        this.preferences = this.context.getSharedPreferences(LocalNotificationManager.PREFERENCES_KEY, Context.MODE_PRIVATE);
        String notificationIds = this.preferences.getString(LocalNotificationManager.IDS_KEY, null);
        if (notificationIds != null) {
			for (String id: notificationIds.split(",")) {
				this.notificationIds.add(id);
			}
        }
        this.alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	}
    
    public static LocalNotificationManager get (Context context) {
    	return new LocalNotificationManager(context);
    }
    
    /**
     * Joins the ids with commas in set iteration order and commits synchronously.
     */
    private void save () {
		String ids = "";
		int i = 0;
		for (String id: this.notificationIds) {
			if (i > 0) {
				ids += ",";
			}
			ids += id;
			++i;
		}
		SharedPreferences.Editor preferencesEd = this.preferences.edit();
		preferencesEd.putString(LocalNotificationManager.IDS_KEY, ids);
		preferencesEd.commit();
    }
    
    private PendingIntent createIntent(String id) {
    	return createIntent(id,"","");
    }
    /**
     * Maps weekday labels to java.util.Calendar day constants. NON (-1) means no day.
     */
    public static  enum  WeekDay{
    	NON("non.",-1),
    	SUNDAY("Sun.",Calendar.SUNDAY),
    	MONDAY("Mon.",Calendar.MONDAY),
    	TUESDAY("Tues.",Calendar.TUESDAY),
    	WEDNESDAY("Wed.",Calendar.WEDNESDAY),
    	THURSDAY("Thurs.",Calendar.THURSDAY),
    	FRIDAY("Fri.",Calendar.FRIDAY),
    	SATURDAY("Sat.",Calendar.SATURDAY),
    	;
    	public String strVal;
    	public int intVal;
		WeekDay (String strVal,int intVal) {
			this.strVal = strVal;
			this.intVal = intVal;
		}
		
    	/**
    	 * Compares labels case-insensitively and needs the exact abbreviation: "SUN." gives
    	 * SUNDAY, while "Sunday" gives NON. A null index throws.
    	 */
    	public static WeekDay convert(String index) {
        	WeekDay result = WeekDay.NON;
        	for (WeekDay weekDay : WeekDay.values()) {
    			if (weekDay.strVal.toLowerCase(Locale.JAPAN).equals( index.toLowerCase(Locale.JAPAN) ) ) {
    				result = weekDay;
    				break;
    			}
    		}
    		return result;
    	}
    	
    }

	/**
	 * The request code is id.hashCode(). A later createIntent(id) for the same id therefore
	 * targets the same component with the same code, which lets removeLocal cancel the alarm.
	 * Extras do not take part in that match.
	 */
	private PendingIntent createIntent (String id, String body, String action) {
		final Intent intent = new Intent(context, DragonPokerLocalNotificationReceiver.class);
		intent.putExtra(NotificationDefine.NOTIFICATION_BODY_KEY, body);
		intent.putExtra(NotificationDefine.NOTIFICATION_ACTION_KEY, action);
		return PendingIntent.getBroadcast(context, id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}


	public void setNormal(final String id,final String body,final String action,final Date dateTime) {
	    try
	    {
    		// Calling remove first replaces any earlier alarm with the same id rather than adding
    		// a second one.
    		this.remove(id);
    		this.alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime.getTime(), createIntent(id,body,action));
    		this.notificationIds.add(id);
    		this.save();
	    }
	    catch(Exception e)
	    {
	      // Failures such as a null dateTime are logged and swallowed, so callers get no error.
	      Log.e("quavonexUtil", "error: ", e);
	    }
    }
    
    public void setDaily(final String id,final String body,final String action,Date dateTime) {
	    try
	    {
	        
	        this.remove(id);
        	
        	// A time already past is moved forward once through Datetime.addDay(dateTime, 1)
        	// before the daily repeat starts.
        	if( dateTime.before( new Date() ) ){
        		dateTime = Datetime.addDay(dateTime,1);
        	}
        	
        	this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTime(), AlarmManager.INTERVAL_DAY, createIntent(id,body,action));
        	this.notificationIds.add(id);
	    	this.save();
	    }
	    catch(Exception e)
	    {
	      Log.e("quavonexUtil", "error: ", e);
	    }
    }
    
    public void setWeekly(final String id,final String body,final String action,final WeekDay of,Date dateTime) {
	    try
	    {
	        // NON returns before remove, so an existing alarm for this id stays in place.
	        if( of == WeekDay.NON ) return;
        	
	    	this.remove(id);
        	
        	if( dateTime.before( new Date() ) ){
        		dateTime = Datetime.addDay(dateTime,1);
        	}
        	
        	// Steps forward a day at a time, for up to 8 checks, until Datetime.getWeek matches
        	// of.intVal. If getWeek reports TUESDAY and the target is FRIDAY, the time moves 3
        	// days.
        	for( int i = 0; i <= 7; i++)
        	{
        		final int intOfWeek = Datetime.getWeek(dateTime);
        		if( of.intVal == intOfWeek) break;
        		dateTime = Datetime.addDay(dateTime,1);
        	}
        	
        	// Repeats every 7 days from the first matching day.
        	this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dateTime.getTime(), AlarmManager.INTERVAL_DAY * 7, createIntent(id,body,action));
        	this.notificationIds.add(id);
	    	this.save();
	    }
	    catch(Exception e)
	    {
	      Log.e("quavonexUtil", "error: ", e);
	    }
    }

    public void remove(String id) {
    	try
    	{
    		// Dropping the id from the set and cancelling its alarm are independent, so an unknown
    		// id still cancels any matching alarm.
    		this.notificationIds.remove(id);
    		this.removeLocal(id);
    		this.save();
    	}
    	catch(Exception e)
        {
          Log.e("quavonexUtil", "error: ", e);
        }
    }
    
    public void removeAll() {
        try
        {
            // The loop only cancels alarms and does not change the set; clear runs after it.
            for (String id: this.notificationIds) {
              this.removeLocal(id);
            }
            this.notificationIds.clear();
            this.save();
        }
        catch(Exception e)
        {
          Log.e("quavonexUtil", "error: ", e);
        }
    }
    
    private void removeLocal (String id) {
    	this.alarmManager.cancel(createIntent(id));
    }
}
