/*
 * Routes taps on push notifications to a screen. onPushReceive lets the Parse base class handle
 * the incoming push and keeps its intent in a field. onPushOpen reads the push payload as JSON.
 * For a logged-in user whose payload has a "target" key, it opens DrawerActivity with chosen
 * payload fields as string extras; otherwise it opens SplashActivity. Any exception while parsing
 * or launching is caught and ignored, so in that case no screen opens.
 */
package com.sollafen.utlobdriver.helper

import android.content.Context
import android.content.Intent

import com.sollafen.utlobdriver.home.activity.DrawerActivity
import com.sollafen.utlobdriver.splash.activity.SplashActivity
import com.parse.ParsePushBroadcastReceiver

import org.json.JSONException
import org.json.JSONObject

/*
 This is custom PushReceiver.
 ParsePushBroadcastReceiver is default Receiver. It is extended here to decide
 which screen is opened when a notification is tapped.
 */
class CustomPushReceiver(): ParsePushBroadcastReceiver(){

    /**
     * Set to the latest received push intent in onPushReceive.
     */
    private var parseIntent: Intent? = null
    override fun onPushReceive(context: Context, intent: Intent) {
        super.onPushReceive(context, intent)
        try {
            parseIntent = intent

        }catch (e : JSONException){

        }
    }

    /*
    This is onPushOpen Receiver.
    This receiver will call automatically If app is tapped/opened by notification.
    */
    override fun onPushOpen(context: Context, intent: Intent) {
        try {
            val extras = intent.extras
            // With no extras or no payload this falls back to "", which JSONObject rejects. The
            // throw lands in the outer catch, so the tap opens nothing.
            val json = extras?.getString(KEY_PUSH_DATA) ?: ""
            val jObject = JSONObject(json)
            // Both the session check and a "target" key are needed to deep-link. A payload without
            // "target" goes to the splash screen even for a logged-in user.
            if (AppController.getInstance().isUserLoggedIn() && jObject.has("target")) {
                val i = Intent(context, DrawerActivity::class.java)
                // The flag is a string "yes", not a boolean, so the receiver must read it with
                // getStringExtra.
                i.putExtra("isFromPush", "yes")
                if (jObject.has("title")) {
                    i.putExtra("title", jObject.getString("title"))
                }
                if (jObject.has("target")) {
                    i.putExtra("target", jObject.getString("target"))
                }
                if (jObject.has("target_id")) {
                    i.putExtra("target_id", jObject.getString("target_id"))
                }
                if (jObject.has("class_date")) {
                    i.putExtra("class_date", jObject.getString("class_date"))
                }
                if (jObject.has("time_id")) {
                    i.putExtra("time_id", jObject.getString("time_id"))
                }
                // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK
                // finishes the app's existing activities, so back navigation starts fresh from
                // this screen.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
            } else {
                val i = Intent(context, SplashActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
            }
        } catch (e: Exception) {

        }
    }

 }
