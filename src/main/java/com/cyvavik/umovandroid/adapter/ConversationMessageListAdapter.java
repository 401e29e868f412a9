/*
 * Shows conversation messages as rows whose URLs, emails and phone numbers can be clicked. Replies
 * also get a header line. Views are reused when Android passes one in, and every field is bound
 * again on each call.
 */
package com.cyvavik.umovandroid.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.ConversationMessage;

import java.util.List;

public class ConversationMessageListAdapter extends BaseAdapter {

	private Context context;

	private List<ConversationMessage> messages;

	/**
	 * These hold only the text views of the row bound last; getView looks them up again on every
	 * call.
	 */
	private TextView messageTextView;
	private TextView headerTextView;

	public ConversationMessageListAdapter(Context context, List<ConversationMessage> messages) {
		super();
		this.context = context;
		this.messages = messages;
	}

	/**
	 * Linkify.ALL adds spans for web URLs, email addresses, phone numbers and map addresses found
	 * in the text.
	 */
	private SpannableString getMessageWithLinkify(ConversationMessage message){
		SpannableString messageWithLink = new SpannableString(message.getMessage());
		Linkify.addLinks(messageWithLink, Linkify.ALL);
		return messageWithLink;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		// No holder is used, so both text views are found by id on every call, including for
		// reused views.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.component_messages_conversation, null);
		}

		ConversationMessage message = this.getItem(position);

		//Configurando o componente de mensagem
		this.messageTextView = (TextView)view.findViewById(R.id.component_message_textview);
		this.messageTextView.setText(this.getMessageWithLinkify(message));

		this.messageTextView.setLinkTextColor(context.getResources().getColor(R.color.blue_1));
		this.messageTextView.setLinksClickable(true);
		// LinkMovementMethod is what lets the link spans react to taps; setLinksClickable alone is
		// not enough.
		this.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

		this.headerTextView = (TextView)view.findViewById(R.id.component_message_header);

		//Se for resposta, mostrar o header.
		if (message.isResponse()){
			this.headerTextView.setVisibility(View.VISIBLE);
			// The header text is a fixed literal, not a translated resource.
			this.headerTextView.setText("Resposta:");
		} else {
			// Hiding it for non-replies stops a recycled reply row from keeping its header.
			this.headerTextView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public ConversationMessage getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
