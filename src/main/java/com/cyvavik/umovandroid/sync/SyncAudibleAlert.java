/*
 * Plays a beep when the given sync message contains the translated new-tasks text, then pauses the
 * calling thread for half a second whether or not it beeped.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SoundPlayerService;
import com.cyvavik.umovandroid.util.UMovUtils;

public class SyncAudibleAlert {

    private final Context context;
    private final String message;

    public SyncAudibleAlert(Context context, String message){
        this.context = context;
        this.message = message;
    }

    public void executeAudibleAlert(){

        final String messageIdentifier = "message.sync.newTasks";
        String newTasksMessageTranslated = LanguageService.getValue(this.context, messageIdentifier);

        // A null message skips the beep, and the match is a substring test, so the translated text
        // may appear anywhere inside a longer message.
        if (message != null && message.contains(newTasksMessageTranslated)){
            SoundPlayerService soundPlayerService = new SoundPlayerService(this.context, R.raw.beep);
            soundPlayerService.playSound();
        }

        UMovUtils.sleep(500);
    }
    
}
