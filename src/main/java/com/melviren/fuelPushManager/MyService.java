/*
 * Counts down six timers kept in the "TimeToNotify" preferences once a second and posts game
 * notifications when two of them run out. onCreate clears the static flags and posts mUpdateTime
 * on mHandler. Each run calls updateTime, which loads the timers on the first tick, decrements
 * them, writes them back, shows any due notification and reposts itself until every timer is past
 * zero. Other code can set the static StopService flag, which makes the next tick zero all stored
 * timers and stop the service.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service{
       
        /**
         * Becomes true once the first tick has loaded the timers into the fields. onCreate and the
         * stop path reset it, so each new instance reloads from preferences.
         */
        static public  boolean isServiceActive = false;
        /**
         * Read at the start of every tick; when true, that tick clears the stored timers and stops
         * instead of counting.
         */
        static public  boolean  StopService = false;
        static public String PackageName;
    private final Handler mHandler = new Handler();
    /**
     * Energy counts in milliseconds (minus 1000 per tick), while the other five drop by one per
     * tick, which is one per second at the one-second delay.
     */
    int 	energyPushTimeLeft,reminderTimeLeft,healthTimeLeft,dailyTimeLeft,monthlyTimeLeft,weaklyTimeLeft ;
    static public String       ReminderText,EnergyText;

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceActive = false;     	
    	StopService = false;
        // Drops any pending tick before the first is posted, so only one chain of ticks runs.
        stopTimer();
        Log.e("", " Service Start");
          
        mHandler.postDelayed(mUpdateTime, 1000 );   
    }

       @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // START_STICKY asks the system to recreate the service after it is killed; onCreate
            // then resets isServiceActive, so the timers resume from the last committed values.
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported; the service is only started.
            return null;
        }

    
        
        
        
    Runnable mUpdateTime = new Runnable() 
    {
            public void run()
            {
                  try
                  {
                         	// An exception stops the service, and no further tick follows because
                         	// updateTime only reposts at its end.
                         	updateTime();

                  } catch(Exception e){  Log.e("", " tick failed", e); stopSelf();}
            }
    };
    
    
    
   
    
      void updateTime()
        {
       	 
       	 Log.e("", " timer started ");
       	 
    	
    	
        if( StopService)
        {
        	mHandler.removeCallbacks(mUpdateTime);
        	Log.e("", " pause service called");
        	 // The same six keys are read on the first tick, so a later start begins with every
        	 // timer at zero.
        	 SharedPreferences settings;
           	 settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
           	 SharedPreferences.Editor prefEditor = settings.edit();
           	 prefEditor.putInt("TimeInMilis",0);
           	 prefEditor.commit();        
           	 prefEditor.putInt("ReminderCallDuration",0);
           	 prefEditor.commit();
           	 prefEditor.putInt("healthTimer",0);
           	 prefEditor.commit();
           	 prefEditor.putInt("dailyLeaderBoardTimer",0);
           	 prefEditor.commit();
           	 prefEditor.putInt("weaklyLeaderBoardTimer",0);
           	 prefEditor.commit();
           	 prefEditor.putInt("MonthlyLeaderBoardTimer",0);
           	 prefEditor.commit();
        	isServiceActive = false;     	
        	stopSelf();
        	return;
        }
        
        // On the first tick, load the stored timers before counting down
        if(false == isServiceActive)
        {
        	// Set before reading so later ticks keep counting from the fields instead of
        	// re-reading.
        	isServiceActive = true;
        	 SharedPreferences settings;
        	 settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);   
        	 
        	 energyPushTimeLeft   = settings.getInt("TimeInMilis",0);
        	 Log.e("", " energyPushTime = " + energyPushTimeLeft);
        	 reminderTimeLeft     = settings.getInt("ReminderCallDuration", 0 );  
        	 Log.e("", " timeReminder = " + reminderTimeLeft);

        	 healthTimeLeft       = settings.getInt("healthTimer", 0);
        	 dailyTimeLeft        = settings.getInt("dailyLeaderBoardTimer", 0);
        	 weaklyTimeLeft       =settings.getInt("weaklyLeaderBoardTimer",0);
        	 monthlyTimeLeft      = settings.getInt("MonthlyLeaderBoardTimer",0);
        }
        
            energyPushTimeLeft -= 1000;        	
            Log.e("", ""+energyPushTimeLeft);
            
          	 // Each value is committed as soon as it changes, so the stored countdown stays
          	 // current and a recreated service resumes from it.
          	 SharedPreferences settings;
        	 settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
        	 SharedPreferences.Editor prefEditor = settings.edit();
        	 prefEditor.putInt("TimeInMilis",energyPushTimeLeft);
        	 prefEditor.commit();
        	 
        	 reminderTimeLeft--;
             
             Log.e("", ""+reminderTimeLeft);
             
             prefEditor.putInt("ReminderCallDuration",reminderTimeLeft);
        	 prefEditor.commit();
        	 
			  healthTimeLeft--;
			  Log.e("", ""+healthTimeLeft);
			  prefEditor.putInt("healthTimer", healthTimeLeft);
			  prefEditor.commit();
        	 
        	 dailyTimeLeft--;
        	 Log.e("", ""+dailyTimeLeft);
        	 prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
       	 	 prefEditor.commit();
       	 
       	     weaklyTimeLeft--;
       	     Log.e("", ""+weaklyTimeLeft);
       	     prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
       	     prefEditor.commit();
       	     monthlyTimeLeft--;
       	     Log.e("", ""+monthlyTimeLeft);
       	     prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
       	     prefEditor.commit();
        
        
        // The window -1000..-1 covers exactly one tick. For example, a stored 1500 gives 500, then
        // -500 (the notification is shown), then -1500, which is outside the window, so there is
        // no repeat.
        if( (energyPushTimeLeft  < 0) && (energyPushTimeLeft  >= -1000  ) )
		{
    		showPush( "Energy is Full" , "Your Energy is now Full!! Come back and Kill some Stickmen!", 1 );
		}
         
         
       	 // Only the tick that takes the reminder from 0 to -1 fires. A stored 3 gives 2, 1, 0, -1,
       	 // and the fourth tick posts notification id 2.
       	 if( (reminderTimeLeft < 0 ) && ( reminderTimeLeft >=  -1 ))
       	 {	
       		 showPush( "Come Back!" , "Come Back! You are being missed\nStickmen have learnt few new stunts."  ,  2 );
       	 }
        
        
       	 // Stop once every timer has run out
       	 if( (monthlyTimeLeft < -1) && (weaklyTimeLeft < -1) && (dailyTimeLeft < -1) && (healthTimeLeft < -1) && (reminderTimeLeft < -1) && (energyPushTimeLeft < -1000 ))
        {
       		// The limits sit one step past the notification windows, so stopping waits until both
       		// notifications have had their tick. Health, daily, weekly and monthly only need to
       		// reach -2.
       		Log.e("", " Stopping Service ");
            stopSelf();                
        }
       	 else 
       	     mHandler.postDelayed(mUpdateTime, 1000 );     
    
        
        } 
        
      /**
       * Builds an auto-cancelling notification with default sound and vibration that opens the
       * game package when tapped. The id is 1 for energy and 2 for the reminder.
       */
      void showPush( CharSequence title,  CharSequence disc , int id )
      {
		 Log.e("showPush", title.toString());   		 	    		 			 
		 NotificationManager mNotificationManager   = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
      
            Resources res = getResources();
            int icon;
            try
            {
            	 // Takes the icon of the installed game package. If that package is not found, it
            	 // looks up a drawable named app_icon in it, which gives 0 when that name is also
            	 // unknown.
            	 icon = getPackageManager().getApplicationInfo( "com.tgb.crazy.shooting.stickman2015", 0).icon;
			} catch (PackageManager.NameNotFoundException e1)
			{
		        	 icon = res.getIdentifier("app_icon", "drawable", "com.tgb.crazy.shooting.stickman2015" );
				e1.printStackTrace();
			}
            
            
            Notification notification = new Notification( icon , title, System.currentTimeMillis());
            

            Intent  intent = getPackageManager().getLaunchIntentForPackage(  "com.tgb.crazy.shooting.stickman2015" );
            // The notification id doubles as the request code, which keeps the energy (1) and
            // reminder (2) PendingIntents distinct. A later notify with the same id replaces the
            // earlier one. The launch intent already opens the game in a new task.
            PendingIntent activity = PendingIntent.getActivity(this, id, intent, 0);
            

            
            notification.setLatestEventInfo(this, title, disc, activity);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Both defaults are OR-ed in so the auto-cancel flag and each other setting are kept.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            
            
            if(mNotificationManager != null)
            {
            	mNotificationManager.notify(id, notification);
            }
		 
      }
        


        
    
        /**
         * Removes any queued tick without touching the countdown values; exceptions here are
         * swallowed.
         */
        public void stopTimer()
        {
             try 
             {
                  mHandler.removeCallbacks(mUpdateTime);
               
             } catch(Exception e)
             {           
             }
        }
 
}
