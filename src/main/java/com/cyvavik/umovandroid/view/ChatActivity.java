package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sendbird.uikit.s.t4;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.ChatService;
import com.cyvavik.umovandroid.view.lib.ViewController;

public class ChatActivity extends AppCompatActivity {
    public static final String CHANNEL_URL = "CHANNEL_URL";

    protected t4 createChannelFragment(String channelUrl) {
        t4.k builder = new t4.k(channelUrl);

        builder.d(false);

        builder.f(false);

        return builder.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_channel_activity);

        Intent intent = getIntent();
        String channelUrl = intent.getStringExtra(CHANNEL_URL);

        t4 fragment = this.createChannelFragment(channelUrl);
        FragmentTransaction transaction = getSupportFragmentManager().m();
        transaction.o(R.id.chatContainer, fragment);
        transaction.g();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
