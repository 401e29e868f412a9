/*
 * Shows a single SendBird chat channel, whose URL arrives in the CHANNEL_URL Intent extra, by
 * placing a UI kit ChannelFragment into the layout's chat container. Pressing back disconnects
 * from SendBird through ChatService and closes the screen. Each resume registers this activity
 * with ViewController as the current one.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sendbird.uikit.fragments.ChannelFragment;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.ChatService;
import com.cyvavik.umovandroid.view.lib.ViewController;

public class ChatActivity extends AppCompatActivity {
    public static final String CHANNEL_URL = "CHANNEL_URL";

    /**
     * Turns off both the kit's header and its right button, so the fragment shows only the channel
     * content.
     */
    protected ChannelFragment createChannelFragment(String channelUrl) {
        ChannelFragment.Builder builder = new ChannelFragment.Builder(channelUrl);

        builder.setUseHeader(false);

        builder.setUseHeaderRightButton(false);

        return builder.build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_channel_activity);

        Intent intent = getIntent();
        // Null if the extra is missing; it is passed unchecked to the fragment builder.
        String channelUrl = intent.getStringExtra(CHANNEL_URL);

        ChannelFragment fragment = this.createChannelFragment(channelUrl);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in chatContainer rather than stacking a second
        // one.
        transaction.replace(R.id.chatContainer, fragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. The disconnect happens before finish, and returning true skips
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ChatService cs = new ChatService(ChatActivity.this);
            cs.disconnectFromSendBird();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume(){
        super.onResume();
        ViewController.setCurrentActivity(this);
    }

}
