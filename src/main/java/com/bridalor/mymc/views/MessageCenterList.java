/*
 * Shows the locally stored message-center messages in a ListView and routes each tap to a
 * notification, survey or reply screen chosen by the message's type code. The constructor inflates
 * the layout, records the feature use, loads the messages into _messages, binds the adapter and
 * click handlers, and then marks every message as seen. Survey messages whose survey response is
 * already persisted as ready for submission are left out of the list. The adapter is built over
 * the same _messages list that GetRepoData clears and refills, so a reload only needs
 * notifyDataSetChanged. While the view is attached, a local broadcast receiver reloads the list
 * whenever the data-changed action arrives, and item clicks and SetMessagesAsSeen announce that
 * action.
 */
package com.bridalor.mymc.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalor.mymc.NotificationDetailActivity;
import com.bridalor.mymc.R;
import com.bridalor.mymc.SendMessageResponse;
import com.bridalor.mymc.SendNewMessageActivity;
import com.bridalor.mymc.Sirva;
import com.bridalor.mymc.SurveyActivity;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.MsgCenterMessageMgr;
import com.bridalor.mymc.repo.ORM.SurveyMgr;
import com.bridalor.mymc.repo.ORM.model.MsgCenterMessage;
import com.bridalor.mymc.repo.ORM.model.SurveyResponse;
import com.bridalor.mymc.service.ServiceApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageCenterList extends RelativeLayout {

	/**
	 * Created in SetupView, so RefreshMessageCenter must not run before the constructor has
	 * finished.
	 */
	private MessageListAdapter _adapter;
	/**
	 * This instance is handed to the adapter and is only ever cleared and refilled, never
	 * replaced, so the adapter always reads the current contents.
	 */
	private List<MsgCenterMessage> _messages;
	private Context _context;
	private Button _btnSendNewMessageButton;

	public class MessageListAdapter extends ArrayAdapter<MsgCenterMessage> {
		int _resourceId;

		public MessageListAdapter(Context context, int textViewResourceId, List<MsgCenterMessage> objects) {
			super(context, textViewResourceId, objects);
			_resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MsgCenterMessage e = getItem(position);
			LinearLayout view;

			// A new LinearLayout wrapper with the item layout inflated into it is made only when
			// no recycled row is supplied. A recycled row keeps its old title, detail, icon and
			// background, so every branch below must overwrite each of them.
			if (convertView == null) {
				view = new LinearLayout(getContext());
				String inflator = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflator);
				li.inflate(_resourceId, view, true);
			} else {
				view = (LinearLayout) convertView;
			}

			// The click listener reads the message back from this tag rather than looking it up by
			// position.
			view.setTag(e);
			TextView txtTitle = (TextView) view.findViewById(R.id.tvMessageTitle);
			txtTitle.setText(e.getMessageTitle());

			String msgBody;
			// Detail text falls back in order: a non-empty body, then the word "Survey" for survey
			// messages, then the body as stored (null or empty).
			if (e.getMessageBody() != null && e.getMessageBody().length() > 0) {
				msgBody = e.getMessageBody();
				TextView txtDetails2 = (TextView) view.findViewById(R.id.tvMessageDetail);
				txtDetails2.setText(msgBody);
			} else if (e.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_SURVEY") ) {
				TextView txtDetails2 = (TextView) view.findViewById(R.id.tvMessageDetail);
				txtDetails2.setText("Survey");
			} else {
				TextView txtDetails2 = (TextView) view.findViewById(R.id.tvMessageDetail);
				txtDetails2.setText(e.getMessageBody());
			}
			
			// -1 means "no icon", which applies to every type other than notification and survey.
			int hintIcon = -1;
			// MSG Type
			if (e.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_NOTIFICATION")) {
				hintIcon = R.drawable.action_bar_pk_content_email;
			} else if (e.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_SURVEY")) {
				hintIcon = R.drawable.action_bar_pk_content_paste;
			}

			int bgMessageClr;
			if (!e.getIsRead()) {
				bgMessageClr = R.color.message_center_item_unread_bg;
			} else {
				bgMessageClr = R.color.message_center_item_read_bg;
			}

			TextView dtm = (TextView) view.findViewById(R.id.tvMessageDtm);
			SimpleDateFormat dtmFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
			dtm.setText(dtmFormat.format(e.getMessageDtm()));

			// The drawable is cleared explicitly because a recycled row may still show the
			// previous message's icon.
			if (hintIcon != -1) {
				((ImageView) view.findViewById(R.id.imgMessageType)).setImageResource(hintIcon);
			} else {
				((ImageView) view.findViewById(R.id.imgMessageType)).setImageDrawable(null);
			}

			view.setBackgroundResource(bgMessageClr);

			return view;
		}
	}

	private Sirva appState;
	private ServiceApi svcApi;

	/**
	 * Order matters: the list must exist before GetRepoData fills it, and SetupView needs the
	 * inflated layout and appState.
	 */
	public MessageCenterList(Context context) {
		super(context);
		_context = context;
		_messages = new ArrayList<MsgCenterMessage>();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.v_message_center_list, this);

		((Sirva) _context.getApplicationContext()).RecordApplicationAppFeature("MSG");
		appState = (Sirva) _context.getApplicationContext();

		GetRepoData();
		SetupView();

		SetMessagesAsSeen();
	}

	/**
	 * Rebuilds _messages in place from the database, keeping the order returned by
	 * getAllMsgCenterMessages.
	 */
	private void GetRepoData() {
		_messages.clear();

		List<MsgCenterMessage> dbItems = MsgCenterMessageMgr.getAllMsgCenterMessages(DatabaseManager.getInstance(_context));
		List<SurveyResponse> surveysReadyforSubmission = SurveyMgr.getAllPersistedSurveys(DatabaseManager.getInstance(_context), true);

		// Add each message to the list, skipping survey messages whose survey is already ready for submission.
		boolean includeInMessageCenter;
		for (MsgCenterMessage item : dbItems) {
			includeInMessageCenter = true;

			if (item.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_SURVEY")) {
				for (SurveyResponse submittedSurvey : surveysReadyforSubmission) {
					try {
						// A survey message's related identifier is parsed and compared with each
						// persisted response id. For example, "42" matches response id 42 and the
						// message is hidden. A non-numeric identifier throws on every pass, the
						// exception is printed, and the message stays visible.
						if (submittedSurvey.getSurveyResponseId() == Integer.parseInt(item.getRelatedTypeIdentifier())) {
							includeInMessageCenter = false;
							break;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			if (includeInMessageCenter)
				_messages.add(item);
		}
	}

	/**
	 * Reloads from the database and redraws; this is what the broadcast receiver calls.
	 */
	public void RefreshMessageCenter() {
		GetRepoData();
		_adapter.notifyDataSetChanged();
	}

	private void SetupView() {
		_adapter = new MessageListAdapter(_context, R.layout.v_message_center_list_item, _messages);
		final ListView lv = (ListView) findViewById(R.id.lvMessageCenterList);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The message comes from the row tag that getView set.
				MsgCenterMessage msg = (MsgCenterMessage) v.getTag();
				// The message is marked read before the broadcast so that a reload triggered by it
				// shows the read background.
				MsgCenterMessageMgr.setMsgAsRead(DatabaseManager.getInstance(getContext()), msg.getMessageId());
				((Sirva) _context.getApplicationContext()).SendBroadcast("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED");
				NavigateToDetails(msg);
			}
		});
		lv.setAdapter(_adapter);

		// (Send New Message)
		_btnSendNewMessageButton = (Button) findViewById(R.id.btnSendNewMessage);

		_btnSendNewMessageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendNewMessage();
			}
		});

		// Hide the (Send New Message) button when two-way messaging is not enabled for the user

		if (appState.getUserInfo().getTwoWayMessagingEnabled() == false)
			_btnSendNewMessageButton.setVisibility(View.GONE);
	}

	/**
	 * Reloads the list on the data-changed action; it only receives while it is registered between
	 * attach and detach.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == "com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED") {
				RefreshMessageCenter();
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered while shown, so a dismissed list stops refreshing; each opening builds a new
		// list, loaded from the database as it is built.
		LocalBroadcastManager.getInstance(_context).registerReceiver(mMessageReceiver, new IntentFilter("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED"));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow, so no refresh reaches a detached
		// list.
		LocalBroadcastManager.getInstance(_context).unregisterReceiver(mMessageReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Marks all messages as seen in a single call. This runs once per construction and is separate
	 * from the per-item read flag set on click.
	 */
	private void SetMessagesAsSeen() {
		MsgCenterMessageMgr.setAllMsgsAsSeen(DatabaseManager.getInstance(getContext()));
		((Sirva) _context.getApplicationContext()).SendBroadcast("com.bridalor.mymc.broadcast.MESSAGE_CTR_DATA_CHANGED");
	}

	/**
	 * Type codes other than notification, survey and thread start nothing.
	 */
	private void NavigateToDetails(MsgCenterMessage m) {
		if (m.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_NOTIFICATION")) {
			Intent intent = new Intent(getContext(), NotificationDetailActivity.class);
			intent.putExtra(NotificationDetailActivity.EXTRA_NOTIFICATIONDETAILACTIVITY_MSG_ID_KEY, m.getMessageId());
			getContext().startActivity(intent);
		} else if (m.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_SURVEY")) {
			Intent intent = new Intent(getContext(), SurveyActivity.class);
			
			// -1 is sent when the related identifier is not a number.
			int surveyId = -1;
			
			try {
				surveyId = Integer.parseInt(m.getRelatedTypeIdentifier());
			} catch(NumberFormatException ex) {
				
			}
			
			intent.putExtra("SURVEY_ID", surveyId);

			// An Activity context starts the survey for a result, so that activity can receive the
			// survey's outcome. Any other context just starts it.
			if (_context instanceof Activity) {
				((Activity) _context).startActivityForResult(intent, 10);
			} else {
				getContext().startActivity(intent);
			}
		} else if (m.getTypeCode().equalsIgnoreCase("MESSAGE_TYPE_THREAD")) {
			Intent intent = new Intent(getContext(), SendMessageResponse.class);
			
			// messageCenterId is assigned after the parse, so a failed parse leaves both extras at
			// -1.
			int messageId = -1;
			int messageCenterId = -1;

			try {
				messageId = Integer.parseInt(m.getRelatedTypeIdentifier());
				messageCenterId = m.getMessageId();
			} catch (NumberFormatException ex) {

			}

			intent.putExtra("MESSAGE_ID", messageId);
			intent.putExtra("MESSAGE_CENTER_ID", messageCenterId);

            getContext().startActivity(intent);
		}
	}

	// (New Messages)
	public void SendNewMessage() {
		// Opens the compose screen. The Send New Message button calls this, and so can outside
		// code because it is public.
		Intent intent = new Intent(getContext(), SendNewMessageActivity.class);

		getContext().startActivity(intent);
	}

}
