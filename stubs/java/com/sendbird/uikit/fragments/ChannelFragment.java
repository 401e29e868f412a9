package com.sendbird.uikit.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SessionException;
import com.sendbird.android.User;
import com.sendbird.uikit.SendBirdUIKit;

/**
 * Stand-in for the SendBird UIKit (not served by Maven Central): the screen of one group channel. It signs the app's user in, lists the channel's messages
 * and sends what the user types; the header shows the channel, and its right button the number
 * of messages.
 */
public class ChannelFragment extends Fragment {

    private static final String KEY_CHANNEL_URL = "KEY_CHANNEL_URL";
    private static final String KEY_USE_HEADER = "KEY_USE_HEADER";
    private static final String KEY_USE_HEADER_RIGHT_BUTTON = "KEY_USE_HEADER_RIGHT_BUTTON";

    private GroupChannel channel;
    private ArrayAdapter<String> messagesAdapter;
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        channel = GroupChannel.getChannel(args.getString(KEY_CHANNEL_URL));

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (args.getBoolean(KEY_USE_HEADER, true)) {
            LinearLayout header = new LinearLayout(inflater.getContext());
            TextView title = new TextView(inflater.getContext());
            title.setText(channel.getUrl());
            header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            if (args.getBoolean(KEY_USE_HEADER_RIGHT_BUTTON, true)) {
                Button info = new Button(inflater.getContext());
                info.setText("i");
                // In this stub the header's right button only shows the channel's message count in
                // a toast, unlike the SendBird UIKit, whose default right button opens the channel
                // settings screen.
                info.setOnClickListener(v -> Toast.makeText(v.getContext(), String.valueOf(channel.getMessages().size()), Toast.LENGTH_SHORT).show());
                header.addView(info);
            }
            root.addView(header);
        }
        status = new TextView(inflater.getContext());
        root.addView(status);
        ListView messages = new ListView(inflater.getContext());
        messagesAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        messages.setAdapter(messagesAdapter);
        root.addView(messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout input = new LinearLayout(inflater.getContext());
        final EditText text = new EditText(inflater.getContext());
        input.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(inflater.getContext());
        send.setText("Send");
        send.setOnClickListener(v -> {
            String message = text.getText().toString().trim();
            if (message.isEmpty()) {
                return;
            }
            try {
                channel.sendUserMessage(message);
                text.setText("");
                refresh();
            } catch (SessionException e) {
                status.setText(e.getMessage());
            }
        });
        input.addView(send);
        root.addView(input);

        SendBirdUIKit.connect(new SendBird.ConnectHandler() {
            @Override
            public void onConnected(User user, SessionException e) {
                status.setText(e != null ? e.getMessage() : "");
                refresh();
            }
        });
        return root;
    }

    private void refresh() {
        messagesAdapter.clear();
        messagesAdapter.addAll(channel.getMessages());
    }

    public static class Builder {

        private final Bundle bundle = new Bundle();

        public Builder(String channelUrl) {
            bundle.putString(KEY_CHANNEL_URL, channelUrl);
        }

        public Builder setUseHeader(boolean useHeader) {
            bundle.putBoolean(KEY_USE_HEADER, useHeader);
            return this;
        }

        public Builder setUseHeaderRightButton(boolean useHeaderRightButton) {
            bundle.putBoolean(KEY_USE_HEADER_RIGHT_BUTTON, useHeaderRightButton);
            return this;
        }

        public ChannelFragment build() {
            ChannelFragment fragment = new ChannelFragment();
            fragment.setArguments(new Bundle(bundle));
            return fragment;
        }
    }
}
