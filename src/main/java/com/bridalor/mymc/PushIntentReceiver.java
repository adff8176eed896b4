package com.bridalor.mymc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushIntentReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context aContext, Intent aIntent) 
	{
		HandlePushIntent(aContext, aIntent);
	}
	
	/**
	 * Routes a push payload to a screen. "TyCd" picks the type and is compared ignoring case.
	 * Unknown types, or a missing id extra, start nothing. Ids must parse as int, or
	 * Integer.parseInt throws NumberFormatException.
	 */
	public static void HandlePushIntent(Context aContext, Intent aIntent)
	{
		//If the intent contains a proper push type attached, attempt to create the target screen based upon the type and id attached.

		if (aIntent.getExtras() != null && aIntent.getExtras().containsKey("TyCd"))
		{
			String notificationTypeCode = aIntent.getExtras().getString("TyCd");
			
			//If the notification type code is the type for a notification, do so.
			if (notificationTypeCode.equalsIgnoreCase("MESSAGE_TYPE_NOTIFICATION"))
			{ 
				if (aIntent.getExtras().containsKey("MId"))
				{
					String messageId = aIntent.getExtras().getString("MId"); //Notification TYPE only has one value for nested objects - Message ID
					//Starts a notification activity based on the data given.
					Intent intent = new Intent(aContext,  NotificationDetailActivity.class);
		    		//Creates the context for android callback from push notification
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// With SINGLE_TOP set, an instance already on top gets these extras through
					// onNewIntent instead of being recreated. NEW_TASK lets this start from a
					// non-activity context.
					intent.putExtra(NotificationDetailActivity.EXTRA_NOTIFICATIONDETAILACTIVITY_MSG_ID_KEY, Integer.parseInt(messageId));
					intent.putExtra(NotificationDetailActivity.EXTRA_NOTIFICATIONDETAILACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY, true);
					aContext.startActivity(intent);
				}
			}
			else if (notificationTypeCode.equalsIgnoreCase("MESSAGE_TYPE_SURVEY"))
			{
				if (aIntent.getExtras().containsKey("RId"))
				{
					String surveyId = aIntent.getExtras().getString("RId");
					//Starts a survey activity based on the data given.
					Intent intent = new Intent(aContext,  SurveyActivity.class);
		    		//Creates the context for android callback from push notification
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("SURVEY_ID", Integer.parseInt(surveyId));
					intent.putExtra("IS_OPENED_FROM_NOTIFICATION", true);
					aContext.startActivity(intent);
				}
			}
			else if (notificationTypeCode.equalsIgnoreCase("MESSAGE_TYPE_THREAD"))
			{
				if (aIntent.getExtras().containsKey("RId") && aIntent.getExtras().containsKey("MId"))
				{
					// Thread pushes use both ids. Both are checked for presence, and both must
					// be numeric here.
					String threadMessageId = aIntent.getExtras().getString("RId"); //Thread TYPE has value for nested objects - Thread Message ID and Message Center ID
					String messageCenterId = aIntent.getExtras().getString("MId");
					//Starts a message thread activity based on the data given.
					Intent intent = new Intent(aContext,  SendMessageResponse.class);
		    		//Creates the context for android callback from push notification
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Without SINGLE_TOP, CLEAR_TOP recreates an existing thread screen rather
					// than reusing it, unless its launch mode says otherwise.
					intent.putExtra("MESSAGE_ID", Integer.parseInt(threadMessageId));
					intent.putExtra("MESSAGE_CENTER_ID", Integer.parseInt(messageCenterId));
					aContext.startActivity(intent);
				}
			}
		}
	}
}
