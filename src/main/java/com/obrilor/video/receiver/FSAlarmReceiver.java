/*
 * Handles the alarm broadcast for a booked live programme. It shows a toast, reads the booking
 * entity from the intent and posts a notification that opens StartActivity with a URI made from a
 * fixed prefix plus the booking id. The booking's EPG id, parsed as an int, serves as both the
 * PendingIntent request code and the notification id. Each programme therefore gets its own
 * notification, and a repeated alarm for the same programme replaces it.
 */
package com.obrilor.video.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.obrilor.video.activity.StartActivity;
import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.logger.FSLogcat;
import com.zhadui.jl.R;

public class FSAlarmReceiver extends BroadcastReceiver{
	
	private static final String TAG = "FSAlarmReceiver";
	
	public static final String ENTITY = "entity"; 
	
	/**
	 * The entity id is appended to this prefix, so id "42" gives the prefix followed by "42".
	 */
	private String url = "fsp://m.video.example/live/m-";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The toast comes before the entity checks, so it appears even when the extra is missing
		// and no notification follows.
		Toast.makeText(context, "你预约的节目即将开播！", Toast.LENGTH_LONG).show();
		
		 NotificationManager notificationManager =  (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
		 
		// The literal key has the same value as ENTITY.
		FSDbLiveOrderEntity entity = (FSDbLiveOrderEntity)intent.getSerializableExtra("entity");
		
		 if(entity == null)
		 {
			 FSLogcat.e(TAG, "~~onReceive~~entity==null"); 
			 return;
		 }
		 
		 String id = entity.getId();
		 
		 if(id == null)
		 {
			 FSLogcat.e(TAG, "~~onReceive~~id==null"); 
			 return;
		 }
		    
		Intent _intent = new Intent(context, StartActivity.class);
		Uri uri =  Uri.parse(url+id);
		_intent.setData(uri); 
	    
	    // The EPG id must be a decimal integer string. Otherwise parseInt throws and no
	    // notification is posted.
	    int intentId = Integer.parseInt(entity.getEpgId());
	    
	    // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
	    // new intent data.
	    PendingIntent contentIntent = PendingIntent.getActivity(context,  
	    		intentId, _intent, PendingIntent.FLAG_UPDATE_CURRENT);  
	  
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);  
		mBuilder.setContentTitle(entity.getName())//设置通知栏标题  
		        .setContentText("直播即将开始了") //设置通知栏显示内容  
		        .setSmallIcon(R.drawable.app)//设置通知小ICON  
		        .setDefaults(NotificationCompat.DEFAULT_ALL)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setSubText(entity.getTv());
	    // Using the same id as the PendingIntent makes a second alarm for one programme replace
	    // its notification instead of adding one.
	    notificationManager.notify(intentId, mBuilder.build());
	}
}
