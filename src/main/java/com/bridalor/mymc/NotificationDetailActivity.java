/*
 * Shows one message-center message, whose id and launch source come from the intent extras. It
 * looks the message up in the local database first. When the screen was opened from a notification
 * and the message is not stored yet, it fetches all messages, syncs them through appState, looks
 * the message up again and binds it. Otherwise it marks the message read and binds it right away.
 */
package com.bridalor.mymc;

import android.os.Bundle;
import android.widget.TextView;

import com.bridalor.data.MessageCenterMessage;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.MsgCenterMessageMgr;
import com.bridalor.mymc.repo.ORM.model.MsgCenterMessage;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NotificationDetailActivity extends MainActivity implements ServiceApiListeners.Messages {
	
	public static String EXTRA_NOTIFICATIONDETAILACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY = "EXTRA_NOTIFICATIONDETAILACTIVITY_IS_OPENED_FROM_NOTIFICATION";
	public static String EXTRA_NOTIFICATIONDETAILACTIVITY_MSG_ID_KEY = "EXTRA_NOTIFICATIONDETAILACTIVITY_MSG_ID";
	
	private Sirva appState;
	private ServiceApi svcApi;
	
	private MsgCenterMessage _msg;
	/**
	 * Stays 0 when the extra is absent, and that 0 is then used for the lookup and the read flag.
	 */
	private int _msgId;
	private boolean isOpenedFromNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_detail);
		
		appState = (Sirva) getApplicationContext();
		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
			
		// SetupView must run first, because GetData needs the id and flag it reads. BindView shows
		// nothing while _msg is null and runs again after a fetch.
		SetupView();
		GetData();
		BindView();
		
	}
	
	private void SetupView() {	
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey(EXTRA_NOTIFICATIONDETAILACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY)){
				isOpenedFromNotification = bundle.getBoolean(EXTRA_NOTIFICATIONDETAILACTIVITY_IS_OPENED_FROM_NOTIFICATION_KEY);
			}
			if(bundle.containsKey(EXTRA_NOTIFICATIONDETAILACTIVITY_MSG_ID_KEY)){
				_msgId = bundle.getInt(EXTRA_NOTIFICATIONDETAILACTIVITY_MSG_ID_KEY);
			}
		}
	}
	
	private void GetData() {
		//try to find local msg by id (coming from cloud)
		_msg = MsgCenterMessageMgr.getMesssageById(DatabaseManager.getInstance(this), _msgId);
		// Only a notification launch triggers a fetch. An in-app open of a missing message still
		// marks the id read and leaves the fields unset.
		if(isOpenedFromNotification && _msg == null){
			this.LoadingMessage("Loading..", true);
			svcApi.GetMessages(this, false);
		}
		else{
			//Message is read.  So flag as read in local db.
			MsgCenterMessageMgr.setMsgAsRead(DatabaseManager.getInstance(this), _msgId);
		}
		
	}
	
	private void BindView() {
		
		if (_msg != null) {
			TextView tv;
			tv = (TextView) findViewById(R.id.tvMessageTitle);
			tv.setText(_msg.getMessageTitle());
			tv = (TextView) findViewById(R.id.tvMessageDetail);
			tv.setText(_msg.getMessageBody());
			// Zero-padded month-day-year in the device's default locale.
			SimpleDateFormat dtmFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
			tv = (TextView) findViewById(R.id.tvMessageDtm);
			tv.setText(dtmFormat.format(_msg.getMessageDtm()));
		}
	}
	
	@Override
	public void MessagesResponded(int statusCode) {
		// A failed fetch brings no MessagesReturned, so the spinner is hidden here.
		if (statusCode != 200) this.LoadingMessage("", false);
	}
	@Override
	public void MessagesReturned(List<MessageCenterMessage> results) {
		//done loading. hide it.
		this.LoadingMessage("", false);
		//Syncc and laad (overwrite current messages, etc)
		appState.SyncAndLoadMessagesFromService(results);
		MsgCenterMessageMgr.setMsgAsRead(DatabaseManager.getInstance(this), _msgId);
		//And now find that intended message via id, which is now present
		_msg = MsgCenterMessageMgr.getMesssageById(DatabaseManager.getInstance(this), _msgId);
		appState.SetNotificationIntent(null);
		// If the message is still missing, finish is requested; BindView still runs, but it sets
		// nothing while _msg is null.
		if(_msg == null){
			//no message!??!?! this is a bit odd.
			this.finish();
		}
		BindView();
	}
}
