/*
 * Shows the user's messages from a MessageViewModel whose LiveData is observed while the activity
 * is active. On every change the observer keeps the new list, builds a new adapter over it, and
 * either shows the list or hides it behind a "no messages" notice. The view model is set up again
 * on each resume.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.MessageListAdapter;
import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.cyvavik.umovandroid.viewmodel.MessageViewModel;

import java.util.List;

public class ActivityListMessages extends TTActionBarActivity {

	private ListView listView;
	private TextView noMessages;

    private MessageViewModel messageViewModel;
	private MessageListAdapter messageListAdapter;
	private List<Message> messageList;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list_messages);
        setBackAction(LanguageService.getValue(this, "general.messages"), new ActionBack(this));

        listView = findViewById(R.id.activity_messages_list);
        noMessages = findViewById(R.id.activity_list_messages_no_message_notification);
    }

    /**
     * Setting the MessageViewModel and its Observer instance
     */
    @Override
    protected void onResume() {
        // ViewModelProviders returns the same MessageViewModel for this activity across calls, but
        // initializer and a new observer are applied on every resume.
        initViewModel();
        super.onResume();
    }

    private Observer<List<Message>> getObserver(final Activity activity) {
        return new Observer<List<Message>>() {
            @Override
            public void onChanged(List<Message> messageList) {
                // Kept in the field because setAdapterOnView checks its size.
                ActivityListMessages.this.messageList = messageList;
                messageListAdapter = new MessageListAdapter(activity, ActivityListMessages.this.messageList);
                setAdapterOnView(messageListAdapter);
            }
        };
    }

    private void initViewModel() {
        messageViewModel = ViewModelProviders.of(this).get(MessageViewModel.class);
        messageViewModel.initializer(this);
        messageViewModel.getMessageLiveData().observe(this, getObserver(this));
    }

    private void setAdapterOnView(MessageListAdapter messageListAdapter) {
        messageListAdapter.notifyDataSetChanged();
        // In the empty case the list is hidden and the notice is shown in its place.
        if(messageList.size() > 0) {
            noMessages.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The adapter is set only when there are messages; in the empty case the hidden list
            // keeps whatever adapter it had before.
            listView.setAdapter(messageListAdapter);
        } else {
            listView.setVisibility(View.GONE);
            noMessages.setVisibility(View.VISIBLE);
            noMessages.setText(LanguageService.getValue(this, "general.noMessages"));
        }
    }

}
