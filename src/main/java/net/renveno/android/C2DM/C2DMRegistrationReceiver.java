/*
 * Handles the C2DM registration broadcast. When the broadcast carries a registration id, the
 * receiver shows a toast, posts the id with the device's Android ID to a push server, and then
 * stores the id in the default shared preferences. A broadcast with any other action, or with no
 * id, only shows the "Registration received" toast.
 */
package net.renveno.android.C2DM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.renveno.aha.pollen.R;

import net.renveno.android.httphandling.CHTTPClient;

import org.apache.http.message.BasicNameValuePair;

public class C2DMRegistrationReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// This toast appears for every broadcast this receiver gets, before the action is checked.
		Toast.makeText(context, "Registration received", Toast.LENGTH_SHORT).show();

		if("com.google.android.c2dm.intent.REGISTRATION".equals(action))
		{
			Log.w("C2DM", "Received registration ID");
			final String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			Log.d("C2DM", "dmControl: registrationId = " + registrationId + ", error = " + error);
			// a failed registration carries an error and no id: nothing to report or keep
			if (registrationId == null)
				return;
			// ANDROID_ID is sent to the server as the "deviceid" field, paired with the
			// registration id.
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Show a notification to the user
			createNotification(context, registrationId);
			// send to the server
			sendRegistrationIdToServer(context, androidId, registrationId);	
			
			// The id is stored only after the server call returns, under the key
			// "C2DMRegistrationID". A later registration overwrites it.
			saveRegistrationId(context, registrationId);
		}
	}
	
	private void saveRegistrationId(Context context, String regId) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editprefs = prefs.edit();

		editprefs.putString("C2DMRegistrationID", regId);

		// commit() writes synchronously on the receiver's thread.
		editprefs.commit();		
	}
	
	public void createNotification(Context context, String registrationId) 
	{
		Toast.makeText(context, "C2DM Registration sucsessfull", Toast.LENGTH_SHORT).show();
    }
	
	
	public void sendRegistrationIdToServer(Context context, String userID, String registrationId) 
	{		
		// The capacity of 1 is only an initial hint; the list grows to hold the three form fields
		// added below.
		List<org.apache.http.NameValuePair> teilnehmerData = new ArrayList<org.apache.http.NameValuePair>(1);

		teilnehmerData.add(new BasicNameValuePair("name", "android"));
		teilnehmerData.add(new BasicNameValuePair("deviceid", userID));
		teilnehmerData.add(new BasicNameValuePair("registrationid", registrationId));

		String urlString =  "https://push.example/fcw/token";

		// A new client is created for each call. The final 1000 is passed to it as the request
		// timeout value.
		CHTTPClient chcHttpClient = new CHTTPClient();

		// the push server's account is a setting (res/values/strings.xml), not part of the code
		chcHttpClient.sendPOSTRequest(teilnehmerData, urlString, context.getString(R.string.push_http_user),
				context.getString(R.string.push_http_password), 1000);
	}
}
