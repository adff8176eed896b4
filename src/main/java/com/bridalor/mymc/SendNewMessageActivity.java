/*
 * Lets the user write a titled message, checks it, and sends it through ServiceApi, then reloads
 * the message list before closing. The send button's handler validates the two fields, shows a
 * loading indicator and calls SendNewMessage with this activity as the listener.
 * SendNewMessageTaskResponded either reports a failure or requests the messages, and
 * MessagesReturned stores them in the shared Sirva state and finishes. Text watchers clear a
 * field's error as soon as it is edited.
 */
package com.bridalor.mymc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridalor.data.MessageCenterDetail;
import com.bridalor.data.MessageCenterMessage;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.List;

public class SendNewMessageActivity extends MainActivity implements ServiceApiListeners.Messages, ServiceApiListeners.SendNewMessageTask {
	/**
	 * Set only when a send starts; the send callback reuses it to fetch messages, so it has to
	 * stay assigned between those two calls.
	 */
	private ServiceApi svcApi;
	private Button sendBtn;
	
    private Sirva appState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = (Sirva)getApplicationContext();
		setContentView(R.layout.send_new_message);
		
		sendBtn = (Button)findViewById(R.id.btnSendNewMessage);
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	//Get Title and Message
            	TextView txtTitle = (TextView)findViewById(R.id.messageTitleEdit);
            	TextView txtMessage = (TextView)findViewById(R.id.messageBodyEdit);
            	
            	// Only the first failing rule shows an error. Emptiness is checked on trimmed text
            	// but length on raw text, so a 48-character title with three trailing spaces (51)
            	// fails the length rule.
            	if(txtTitle.getText().toString().trim().equals("")){
            		txtTitle.setError("Title is required.");
            	}else if(txtTitle.getText().toString().length() > 50){
            		txtTitle.setError("Title must be less than or equal to 50 characters.");
            	}else if(txtMessage.getText().toString().trim().equals("")){
            		txtMessage.setError("Message is required.");
            	}else if(txtMessage.getText().toString().length() > 255){
            		txtMessage.setError("Message must be less than or equal to 255 characters.");
            	}else{
            		// The loading indicator stays up until a reply hides it.
            		LoadingMessage("Loading.....", true);
                	MessageCenterDetail detail = new MessageCenterDetail();
                	detail.setTitle(txtTitle.getText().toString());
                	detail.setMessage(txtMessage.getText().toString());
                	detail.setSentBy("Transferee");
                	
                	appState = (Sirva)getApplicationContext();
            		// A new client is built for each send with the current base URL and token, and
            		// this activity receives its callbacks.
            		svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(),
            				appState.getUserInfo().getToken(), SendNewMessageActivity.this);
            		svcApi.SendNewMessage(SendNewMessageActivity.this, detail);
            	}
            }
		});
		
		TextView txtTitle = (TextView)findViewById(R.id.messageTitleEdit);
    	TextView txtMessage = (TextView)findViewById(R.id.messageBodyEdit);
		
		// Any edit removes the error, even one that leaves the field invalid; the rules run again
		// only on the next send.
		txtTitle.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				TextView txt = (TextView)findViewById(R.id.messageTitleEdit);
				txt.setError(null);
			}
	    });
		
		txtMessage.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				TextView txt = (TextView)findViewById(R.id.messageBodyEdit);
				txt.setError(null);
			}
	    });
		
	}

	@Override
	public void MessagesReturned(List<MessageCenterMessage> messages) {
		
		// Stores the refreshed list in application state before closing, so the screen returned to
		// can include the new message.
		appState.SyncAndLoadMessagesFromService(messages);
		LoadingMessage("", false);
		
		finish();
	}

	@Override
	public void MessagesResponded(int statusCode) {
		// On success the indicator is left up, because MessagesReturned hides it once the list
		// arrives.
		if (statusCode != 200) LoadingMessage("", false);
	}

	@Override
	public void SendNewMessageTaskResponded(int statusCode) {
		if(statusCode != 200){
			LoadingMessage("", false);
			ShowAlert("An Error occurred while attempting to send your message.  Please try again.");
		}else{
			// The indicator shown by the click stays up through this second request;
			// MessagesReturned or MessagesResponded will hide it.
			svcApi.GetMessages(this, false);
		}
		
		
	}
}
