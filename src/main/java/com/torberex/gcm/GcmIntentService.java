/*
 * Turns incoming push messages into system notifications. onHandleIntent runs on the IntentService
 * worker thread and keeps only plain data messages that carry extras. It parses the TYPE extra as
 * an integer and calls the matching sendNotification method. Each of those builds an Intent to
 * GestionActivity with NOTIF and ID extras and a localized HTML message, which
 * sendNotificationGenerique then posts. The wake lock from GcmBroadcastReceiver is released at the
 * end either way, because the catch swallows any Exception raised before it.
 */
package com.torberex.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torberex.app.GestionActivity;
import com.torberex.app.R;
import com.torberex.objet.Competition;
import com.torberex.utils.ConstApp;

import java.util.Random;

public class GcmIntentService extends IntentService {
	public static final String TAG = "GCM_DEBUG";

	/**
	 * Fetched at the start of each onHandleIntent; sendNotificationGenerique relies on it having
	 * been set first.
	 */
	private NotificationManager mNotificationManager;


	public GcmIntentService() {
		super("GcmIntentService");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		try {
			mNotificationManager = (NotificationManager)
					this.getSystemService(Context.NOTIFICATION_SERVICE);

			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			// If the intent carried no extras, extras is null and this call throws into the catch
			// below, which still lets the wake lock be released.
			if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
				/**
				 * Filtering the messages
				 * Just the google messages are handled, and others are just ignored
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					Log.i(TAG, "Received: " + extras.toString());	
					// A missing or non-numeric TYPE throws here and drops to the catch, so no
					// notification is shown; a number outside the five handled codes matches no
					// branch and is ignored.
					int type = Integer.valueOf(extras.getString("TYPE"));
					// 0: friend request, 4: new godchild, 2: friend request accepted, 3: bet result, 1: challenge
					if(type == ConstApp.NOTIF.DEMANDE_AMI){
						sendNotificationDemandeAmi(extras.getString("PSEUDO"),extras.getString("ID"));
					}else if(type == ConstApp.NOTIF.NEW_FILLEUL){
						sendNotificationNewFilleul(extras.getString("PSEUDO"),extras.getString("ID"));
					}else if(type == ConstApp.NOTIF.DEMANDE_AMI_ACCEPTED){
						sendNotificationDemandeAmiAccepted(extras.getString("PSEUDO"),extras.getString("ID"));
					}else if(type == ConstApp.NOTIF.BET_RESULT){
						sendNotificationResultatBet(extras.getString("ID"),extras.getString("HAS_WON"),
								extras.getString("GAINS"),extras.getString("LIGUE"),extras.getString("TYPE_SPORT"),
								extras.getString("TEAM1"),extras.getString("TEAM2"));
					}else if(type == ConstApp.NOTIF.DEMANDE_CHALLENGE){
						sendNotificationDemandeChallenge(extras.getString("PSEUDO"),extras.getString("ID"),
								extras.getString("TEAM1"),extras.getString("TEAM2"),extras.getString("TYPE_SPORT"));
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotificationResultatBet(String id_match,String hasWon,String gains,String ligue,
			String typeSport,String team1,String team2) {

		Intent mIntent = new Intent(this, GestionActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("NOTIF", ConstApp.NOTIF.BET_RESULT);
		// ID is stored as a string here and for challenges, whereas the friend and godchild
		// handlers store it as an int.
		mBundle.putString("ID", id_match);
		mIntent.putExtras(mBundle);
		Competition c = new Competition();
		// A Competition is built only so getLibelleSport can map the sport code to a localized
		// name; an unknown code is shown as is.
		c.SPORT = typeSport;
		// Only the exact string "true" counts as a win; any other value, such as "True" or "1",
		// picks the lost message.
		if(hasWon.equals("true")){
			sendNotificationGenerique(Html.fromHtml(getString(R.string.you_won_tant_credits_sport_team1_vs_team2, gains, c.getLibelleSport(this),team1,team2)),mIntent);

		}else{
			sendNotificationGenerique(Html.fromHtml(getString(R.string.you_lost_tant_credits_sport_team1_vs_team2, gains, c.getLibelleSport(this),team1,team2)),mIntent);
		}
	}
	private void sendNotificationDemandeChallenge(String pseudo,String id,String team1,String team2,String typeSport) {
		Intent mIntent = new Intent(this, GestionActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("NOTIF", ConstApp.NOTIF.DEMANDE_CHALLENGE);
		mBundle.putString("ID", id);
		mIntent.putExtras(mBundle);
		Competition c = new Competition();
		c.SPORT = typeSport;
		sendNotificationGenerique(Html.fromHtml(getString(R.string.machin_challenged_you_to_bet_on_sport_team_vs_team, pseudo,c.getLibelleSport(this),team1,team2)),mIntent);
	}
	private void sendNotificationDemandeAmiAccepted(String pseudo,String id) {
		Intent mIntent = new Intent(this, GestionActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("NOTIF", ConstApp.NOTIF.DEMANDE_AMI);
		// parseInt throws on a non-numeric ID; the exception reaches onHandleIntent's catch and no
		// notification is shown.
		mBundle.putInt("ID", Integer.parseInt(id));
		mIntent.putExtras(mBundle);
		sendNotificationGenerique(Html.fromHtml(getString(R.string.machin_accepted_your_friend_request, pseudo)),mIntent);
	}
	private void sendNotificationNewFilleul(String pseudo,String id) {
		Intent mIntent = new Intent(this, GestionActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("NOTIF", ConstApp.NOTIF.NEW_FILLEUL);
		mBundle.putInt("ID", Integer.parseInt(id));
		mIntent.putExtras(mBundle);
		sendNotificationGenerique(Html.fromHtml(getString(R.string.you_have_a_new_godchild, pseudo)),mIntent);
	}
	private void sendNotificationDemandeAmi(String pseudo,String id) {
		Intent mIntent = new Intent(this, GestionActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("NOTIF", ConstApp.NOTIF.DEMANDE_AMI);
		mBundle.putInt("ID", Integer.parseInt(id));
		mIntent.putExtras(mBundle);
		sendNotificationGenerique(Html.fromHtml(getString(R.string.machin_send_you_friends_request, pseudo)),mIntent);
	}

	private void sendNotificationGenerique(Spanned msg,Intent mIntent){
		// A random request code gives each PendingIntent its own slot, so FLAG_UPDATE_CURRENT does
		// not overwrite the extras of an earlier notification still on screen.
		PendingIntent contentIntent =PendingIntent.getActivity(this, new Random().nextInt(Integer.MAX_VALUE), mIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = 
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.mipmap.picto_notif)
		.setVibrate(new long[] { 200 })
		.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.picto_notif_big))
		.setLights(Color.YELLOW, 500, 500)
		.setContentTitle(getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentText(msg)
		.setDefaults(Notification.DEFAULT_ALL); 

		// Auto-cancel removes the notification once the user taps it and contentIntent opens
		// GestionActivity.
		mBuilder.setAutoCancel(true);		
		mBuilder.setContentIntent(contentIntent);

		// A random notification id keeps each message as a separate entry instead of replacing the
		// previous one.
		mNotificationManager.notify(new Random().nextInt(Integer.MAX_VALUE), mBuilder.build());
	}
}
