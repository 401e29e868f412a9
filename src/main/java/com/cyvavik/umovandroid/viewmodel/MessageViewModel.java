package com.cyvavik.umovandroid.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cyvavik.umovandroid.model.Message;
import com.cyvavik.umovandroid.service.MessageService;

import java.util.List;

/**
 * Holds the messages received from the central for the messages list; initializer reloads them
 * from the database, so the list follows messages read or deleted meanwhile.
 */
public class MessageViewModel extends ViewModel {

    /**
     * Holds no list until initializer is called.
     */
    private final MutableLiveData<List<Message>> messageLiveData = new MutableLiveData<>();

    public void initializer(Context context) {
        MessageService messageService = new MessageService(context);
        // LiveData.setValue must be called on the main thread. So initializer runs there, and the
        // query runs there with it.
        messageLiveData.setValue(messageService.retrieveAll().getQueryResult());
    }

    public LiveData<List<Message>> getMessageLiveData() {
        return messageLiveData;
    }
}
