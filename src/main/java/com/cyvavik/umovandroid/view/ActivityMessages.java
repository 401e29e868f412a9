package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionSelectMessage;
import com.cyvavik.umovandroid.adapter.ConversationMessageListAdapter;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.ConversationMessage;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.model.MessageHistorical;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ConversationMessageService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MessageHistoricalService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a message received from the central with the conversation it belongs to, and lets the
 * agent reply when the message allows it. A reply is kept as a message historical, sent with the
 * next sync, and shown in the conversation at once.
 */
public class ActivityMessages extends TTActionBarActivity {

	private Message message;
	private ListView conversationListView;
	private EditText reply;
	private ConversationMessageService conversationMessageService;
	private MessageHistoricalService messageHistoricalService;

	/**
	 * A message that starts a conversation is its own origin.
	 */
	private long getMessageOriginId() {
		return message.getMessageOriginId() != 0 ? message.getMessageOriginId() : message.getId();
	}

	private void loadConversation() {
		List<ConversationMessage> conversation = new ArrayList<ConversationMessage>();
		long messageOriginId = getMessageOriginId();
		for (ConversationMessage conversationMessage : conversationMessageService.retrieveAll().getQueryResult()) {
			if (conversationMessage.getMessageOriginId() == messageOriginId) {
				conversation.add(conversationMessage);
			}
		}
		conversationListView.setAdapter(new ConversationMessageListAdapter(this, conversation));
	}

	private void createHeader() {
		TextView sender = (TextView) findViewById(R.id.activity_messages_sender);
		sender.setText(message.getSenderAgent());

		TextView dateAndHour = (TextView) findViewById(R.id.activity_messages_date_and_hour);
		dateAndHour.setText(new DateFormatter().convertStringInternalFormatToStringLocalizedFormat(message.getDateAndHourSend()));
	}

	private void createReply() {
		LinearLayout replyContainer = (LinearLayout) findViewById(R.id.activity_messages_reply_container);
		if (message.isNotCanReply()) {
			replyContainer.setVisibility(View.GONE);
			return;
		}

		reply = (EditText) findViewById(R.id.activity_messages_reply);
		reply.setHint(R.string.replyMessage);

		Button send = (Button) findViewById(R.id.activity_messages_send);
		send.setText(R.string.sendReply);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
	}

	private void sendReply() {
		String text = reply.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}

		String dateAndTime = new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date());

		MessageHistorical messageHistorical = new MessageHistorical();
		messageHistorical.setMessage(text);
		messageHistorical.setAgentId(new AgentService(this).getCurrentAgent().getCentralId());
		messageHistorical.setDateAndTimeSend(dateAndTime);
		messageHistorical.setMessageOriginId(getMessageOriginId());
		messageHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());
		messageHistoricalService.create(messageHistorical);

		// The received messages keep the central's ids; a reply is stored under the negative id
		// of its historical, so the two never meet.
		ConversationMessage conversationMessage = new ConversationMessage();
		conversationMessage.setId(-messageHistorical.getId());
		conversationMessage.setMessage(text);
		conversationMessage.setMessageOriginId(getMessageOriginId());
		conversationMessage.setResponse(true);
		conversationMessage.setDateAndHour(dateAndTime);
		conversationMessageService.create(conversationMessage);

		reply.setText("");
		loadConversation();
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_messages);
		setBackAction(LanguageService.getValue(this, "general.message"), new ActionBack(this));

		message = (Message) getIntent().getSerializableExtra(ActionSelectMessage.MESSAGE_SENT);
		conversationMessageService = new ConversationMessageService(this);
		messageHistoricalService = new MessageHistoricalService(this);

		conversationListView = (ListView) findViewById(R.id.activity_messages_conversation);

		createHeader();
		createReply();
		loadConversation();
	}
}
