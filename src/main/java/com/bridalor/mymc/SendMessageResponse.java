package com.bridalor.mymc;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalor.data.MessageCenterDetail;
import com.bridalor.data.MessageCenterMessage;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the conversation for one message-center message, acknowledges it on open, and sends the
 * user's replies.
 */
public class SendMessageResponse extends MainActivity implements ServiceApiListeners.Messages, ServiceApiListeners.RespondToMessageTask {
	public static final String EXTRA_MESSAGECENTER_ID = "MESSAGE_CENTER_ID";
	public static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
	private ListView messagesContainer;
	private Button sendBtn;
	private ChatAdapter adapter;
	private List<MessageCenterDetail> detailsList;
	private Sirva appState;
	private int MessageID;
	private int ParentID;
	private ServiceApi svcApi;
	AlertDialog.Builder alertAdd;
	/** Called when the activity is first created. */
	
	/**
	 * Method Name: onCreate
	 * Description: This method is to call when the screen launch. It is used to initialise details
	 */
   
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        detailsList = new ArrayList<MessageCenterDetail>();
 	    adapter = new ChatAdapter(SendMessageResponse.this, detailsList);
 	    appState = ((Sirva) getApplicationContext());
        setContentView(R.layout.send_message_response);
        initControls();
    }

	/**
	 * Method Name: initControls
	 * Description: This is the method to show all initial details of message center response screen
	 * 
	 */
    private void initControls() {
        adapter = new ChatAdapter(SendMessageResponse.this, detailsList);
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messagesContainer.setAdapter(adapter);
		try
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The extra's presence is checked with getSerializable. Without it, MessageID and
				// ParentID both stay 0.
				if (extras.getSerializable(EXTRA_MESSAGE_ID) != null) {
					
					// The message-id extra fills ParentID and the message-center-id extra fills
					// MessageID.
					this.ParentID = extras.getInt(EXTRA_MESSAGE_ID);
					this.MessageID = extras.getInt(EXTRA_MESSAGECENTER_ID);
 				}
			}
			svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
			svcApi.AcknowledgeMessage(this.MessageID);
			//Respond To Message Button Clicked
			sendBtn = (Button) findViewById(R.id.chatSendButton);
			sendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					TextView txt = (TextView) findViewById(R.id.messageEdit);
					// Whitespace-only text is rejected. The length limit is checked on the
					// untrimmed text, so 255 characters pass and 256 fail.
					if ((txt.getText().toString().trim().equals("")))
					{
						txt.setError("Message is required.");
					} else if (txt.getText().toString().length() > 255)
					{
						txt.setError("Message must be less than or equal to 255 characters.");
					} else
					{					
					MessageCenterDetail detail = new MessageCenterDetail();
					detail.setMessage(txt.getText().toString());
					detail.setMessageCenterID(MessageID);
					detail.setSentBy("Transferee");
					// The reply carries ParentID, which is the highest associate detail id from
					// the last load, or 0 if there was none.
					detail.setId(ParentID);
					appState= ((Sirva) getApplicationContext());
					svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), SendMessageResponse.this);
					svcApi.RespondToMessage(SendMessageResponse.this, detail);
					// The loading message stays up until RespondToMessageTaskResponded hides it.
					LoadingMessage("Loading.....",true);
					txt = (TextView) findViewById(R.id.messageEdit);
					// The box is cleared only once the send succeeds, in
					// RespondToMessageTaskResponded.
					}
				}
			});
			
			//Message Edit Text Changed
			TextView txt = (TextView) findViewById(R.id.messageEdit);
			txt.addTextChangedListener( new TextWatcher()
			{
				// Any edit removes the validation error shown by the send button.
				public void afterTextChanged(Editable s)
				{
					((TextView) findViewById(R.id.messageEdit)).setError(null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
			});
			//Populate items to the response list
			svcApi.GetMessages(this, false);
			
		} catch (Exception e)
		{
			//Treat any failure as an expired session
			HomeActivity.sessionFlag = true;
			this.finish();
		}
     }
    
    /**
	 * Method Name: MessagesResponded
	 * Description: Callback for message responses; nothing is done here.
	 * 
	 */

	public void MessagesResponded(int statusCode)
	{
	}

	 /**
	 * Method Name: MessagesReturned
	 * Description: This method is to Populate items to the response list
	 * 
	 */
	public void MessagesReturned( List<MessageCenterMessage> messages) 
	{	

      
		// Reset before scanning so a thread with no associate messages gives a reply id of 0.
		this.ParentID = 0;
        detailsList.clear();
    	for(int i=0;i<messages.size();i++)
    	{
    		MessageCenterMessage message = messages.get(i);
    		// Only the details of the message matching MessageID are shown, and all other messages
    		// are ignored.
    		if(message.getMessageId() == MessageID)
    		{
    			//This is it so load up the details
    			for(int n=0;n<message.getDetailsList().size();n++)
    			{
    				detailsList.add(message.getDetailsList().get(n));
    				
    				//Keep the highest id among the associate's messages as the parent
    				if( message.getDetailsList().get(n).getSentBy().equals("Associate")) 
    				{
    					// Associate ids 3, 7 and 5 leave ParentID at 7.
    					if( message.getDetailsList().get(n).getId() > ParentID)
    						ParentID = message.getDetailsList().get(n).getId();
    				}
    			}
    		}
    	}
       
        adapter.notifyDataSetChanged();
        // The full list is passed on, not only the matched message.
        this.appState.SyncAndLoadMessagesFromService(messages);
	}
	 /**
	 * Method Name: RespondToMessageTaskResponded
	 * Description: This method is to show the error message when respond to message fails
	 * 
	 */
	
	public void RespondToMessageTaskResponded(int statusCode)
	{
		// Any status other than 200, including other 2xx codes, is treated as a failed send.
		if(statusCode!=200) 
		{
			ShowAlert("An Error occurred while attempting to send your message.  Please try again.");
		}else{
			
			 ((TextView) findViewById(R.id.messageEdit)).setText("");
			 //Reload the list with the sent message
			 svcApi.GetMessages(this, false);
		}
		// Hidden in both cases so the loading message never stays after a response.
		LoadingMessage("",false);
	}
	   
	
	/**
	 * Binds the shared detailsList to chat rows. The add methods do not refresh the view, so
	 * callers must call notifyDataSetChanged.
	 */
	public class ChatAdapter extends BaseAdapter {
	
		private final List<MessageCenterDetail> detailList;
		private Activity context;
        
		//class containes a seires of objects that are reused as the list is scolled
		private class ViewHolder {
			public TextView txtMessage;
           	public LinearLayout content;
	        public LinearLayout contentWithBG;
	    }
	    
	    //Provide the containing avctivity and list of message center detail rows to fill in the listView 
	    public ChatAdapter(final Activity activity, final List<MessageCenterDetail> details) {
	        this.context = activity;
	     	this.detailList = details;
	    }

	    @Override
	    public int getCount() {
	        return this.detailList.size();
	    }

	    @Override
	    public Object getItem(final int position) {
	        return this.detailList != null ?  this.detailList.get(position) : null;
	    }

	    @Override
	    public long getItemId(final int position) {
	        // The position is used as the id, so ids are not stable across reloads.
	        return position;
	    }

	    @Override
	    public View getView(final int position, final View convertView, final ViewGroup parent) {
	        MessageCenterDetail chatMessage = (MessageCenterDetail)getItem(position);
	        View vi = convertView;
	        ViewHolder holder;
	        // Recycled rows reuse their holder, so every row must fully reset its alignment in
	        // setAlignment.
	        if(convertView == null) {
	        	LayoutInflater vi2 = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	            vi = vi2.inflate(R.layout.send_message_response_row, null);
	            holder = createViewHolder(vi);
 	            vi.setTag(holder);
		    } else {
	        	holder = (ViewHolder) vi.getTag();
	        }
	        boolean myMsg=false;
	        // Replies sent from this screen are marked "Transferee", so the user's own messages
	        // get the left-aligned out_message_bg style.
	        if(chatMessage.getSentBy().equals("Transferee")) { myMsg = true; }
	        
	        //Set the postition of the text as well as other goofy layout stuff
	        setAlignment(holder, myMsg);
 	        holder.txtMessage.setText(chatMessage.getMessage());
	        
	 	        return vi;
	    }
	    
	    //Add one returned from service call
	    public void add(final MessageCenterDetail detail) {
	        this.detailList.add(detail);
	    }

	    //Add a full list from a new response from the service
	    public void add(final List<MessageCenterDetail> details) {
	        this.detailList.addAll(details);
	    }

	       //Set position of the text as well as other goofy layout stuff
	    private void setAlignment(final ViewHolder holder, final boolean isMe) {
	        if (!isMe) {	//Outgoing (from Message center to users); Incoming from the view of the user.
	            holder.contentWithBG.setBackgroundResource(R.drawable.in_message_bg);
	            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.contentWithBG.getLayoutParams();
	            layoutParams.gravity = Gravity.RIGHT;
	            holder.contentWithBG.setLayoutParams(layoutParams);
	            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.content.getLayoutParams();
	            // Removing the opposite rule matters because a recycled row may still carry the
	            // other side's alignment. With both rules set, the bubble would stretch across the
	            // row.
	            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
	            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	            holder.content.setLayoutParams(lp);
	            layoutParams = (LinearLayout.LayoutParams)holder.txtMessage.getLayoutParams();
	            layoutParams.gravity = Gravity.RIGHT;
	            holder.txtMessage.setLayoutParams(layoutParams);
	        } else {
	            holder.contentWithBG.setBackgroundResource(R.drawable.out_message_bg);
	            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.contentWithBG.getLayoutParams();
	            layoutParams.gravity = Gravity.LEFT;
	            holder.contentWithBG.setLayoutParams(layoutParams);
	            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.content.getLayoutParams();
	            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	            holder.content.setLayoutParams(lp);
	            layoutParams = (LinearLayout.LayoutParams)holder.txtMessage.getLayoutParams();
	            layoutParams.gravity = Gravity.LEFT;
	            holder.txtMessage.setLayoutParams(layoutParams);
	            }
	    }
	        //Returns a ViewHolder attached to the view passed in
	    private ViewHolder createViewHolder(final View v) {
	        ViewHolder holder = new ViewHolder();
	        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
	        holder.content = (LinearLayout) v.findViewById(R.id.content);
	        holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
	        return holder;
	    }
	}
	
}
