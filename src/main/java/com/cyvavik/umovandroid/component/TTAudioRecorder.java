/*
 * Android form component that records an audio answer while its button is held and then plays the
 * recording back. createView inflates the layout, wires the listeners and shows the recorder or
 * the player depending on whether the stored file path is empty. A press starts recording after
 * the space and permission checks, and a release or the countdown's end stops it, notifies the
 * value change and switches to the player. Playback goes through AudioPlayerAndRecorderService,
 * with a Timer polling the position into the progress bar. Three flags are written to and read
 * from a Parcel in a fixed order.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionRemoveAudioFromAudioSectionField;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TTAudioRecorder extends TTComponent {

  /**
   * Values are in milliseconds (60000 and 1000), used both for the countdown length and for
   * splitting the remaining time into minutes and seconds.
   */
  private static final int ONE_MINUTE = 1000 * 60;
  private static final int ONE_SECOND = 1000;

  private ImageView recorderButton, play, pause, stop, recorderIcon;
  private TextView recorderRemainingTime, recorderStartRecordTip;
  private CountDownTimer countDownTimer;
  private LinearLayout recorderLayout, playerLayout;
  private ProgressBar playerProgressBar;
  private Timer timer;
  private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
  /**
   * The recorded file's path is the component's answer; while it is empty,
   * showRecorderOrPlayerLayout picks the recorder layout.
   */
  private String audioFilePath = "";
  private UMovUtils uMovUtils;
  private MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService;
  /**
   * unblockedAudioPermission is set by a permitted press so a release only reacts after one, and
   * fileCreatedSuccessfullyOnStartRecord stops a release from calling stopRecord when recording
   * never started.
   */
  private boolean showOnlyPlayerMode, unblockedAudioPermission, fileCreatedSuccessfullyOnStartRecord;
  private CustomTheme customTheme;
  private ImageButton removeAudio;

  /**
   * showOnlyPlayerMode drops the label and tip from the view and hides the remove button.
   */
  public TTAudioRecorder(Field field, TaskExecutionManager taskExecutionManager, boolean showOnlyPlayerMode) {
    super(field, R.layout.ttaudio_recorder, taskExecutionManager);
    this.showOnlyPlayerMode = showOnlyPlayerMode;
  }

  /**
   * The countdown length is the system parameter in minutes times 60000, ticking each second; a
   * 2-minute limit gives 120000 ms. onFinish stops the recording even while the button is still
   * held, and because stopRecord clears the started flag, the later release does not stop it a
   * second time.
   */
  private void createCountDownTimer() {
    int MAX_RECORD_TIME = new SystemParametersService(activity).getSystemParameters()
        .getMaxRecordTimeForActivityTaskInMinutes();
    countDownTimer = new CountDownTimer(MAX_RECORD_TIME * ONE_MINUTE, ONE_SECOND) {

      @Override
      public void onFinish() {
        stopRecord();
      }

      @Override
      public void onTick(long millisUntilFinished) {
        updateTimeRemaining(millisUntilFinished);
      }
    };
  }

  /**
   * Builds a new Timer on every call and polls the playback position every 100 ms from the Timer's
   * own thread, starting at once; cancelProgressBarTimer is what ends it.
   */
  private void createNewTimerAndStartItForUpdateAudioProgressBar() {
    timer = new Timer();

    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        playerProgressBar.setProgress(audioPlayerAndRecorderService.getAudioCurrentPosition());
      }
    }, 0, 100);
  }

  /**
   * The player is built from the current answer path; when playback finishes, only play stays
   * enabled, the bar returns to zero and polling stops.
   */
  private void createPlayer() {
    audioPlayerAndRecorderService.createPlayer(getAnswer(), new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(false);
        resetProgressBar();
        cancelProgressBarTimer();
        setAlphaForPlayerButtons();
      }
    });
  }

  /**
   * Returns the recorder area to its idle look: the tip shows again and the recording icon and
   * remaining time are hidden.
   */
  private void hideRecorderLayoutElements() {
    recorderStartRecordTip.setVisibility(View.VISIBLE);
    recorderIcon.setVisibility(View.GONE);
    recorderRemainingTime.setVisibility(View.GONE);
  }

  /**
   * SRC_IN tints the bar only where its drawable is drawn, using the theme's primary color.
   */
  private void paintProgressBar() {
    playerProgressBar.getProgressDrawable().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
  }

  private void paintRecorderButton() {
    recorderButton.getBackground().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC);
  }

  /**
   * Enabled buttons are fully opaque (255) and disabled ones dimmed to 100 of 255, so the alpha
   * mirrors the enabled state.
   */
  private void setAlphaForImageView(ImageView imageView) {
    if (imageView.isEnabled()) {
      imageView.setImageAlpha(255);
    } else {
      imageView.setImageAlpha(100);
    }
  }

  private void setAlphaForPlayerButtons() {
    setAlphaForImageView(play);
    setAlphaForImageView(pause);
    setAlphaForImageView(stop);
  }

  /**
   * Pausing stops polling but leaves stop enabled, so a paused playback can still be reset to the
   * start.
   */
  private void setListenerForPause() {
    pause.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        cancelProgressBarTimer();
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(true);
        setAlphaForPlayerButtons();
        audioPlayerAndRecorderService.pauseAudio();
      }
    });
  }

  /**
   * The player is rebuilt from the path on each press before playing, and polling starts
   * afterwards so the bar follows the new player.
   */
  private void setListenerForPlay() {
    play.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        createPlayer();
        audioPlayerAndRecorderService.playAudio();
        createNewTimerAndStartItForUpdateAudioProgressBar();
        play.setEnabled(false);
        pause.setEnabled(true);
        stop.setEnabled(true);
        setAlphaForPlayerButtons();
      }
    });
  }

  /**
   * Removing the audio is handed to the action, which receives this component.
   */
  private void setListenerForRemoveAudio() {
    removeAudio.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new ActionRemoveAudioFromAudioSectionField(activity, TTAudioRecorder.this).executeOnCurrentThread();
      }
    });
  }

  /**
   * Returning true on ACTION_DOWN consumes the gesture so the matching UP or CANCEL reaches this
   * listener; a cancel stops recording just like a release, and other actions return false.
   */
  private void setListenerForStartAndStopRecord() {
    recorderButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
            startRecordOnActionDown(v);
            return true;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            stopRecordOnActionUp(v);
            return true;
        }
        return false;
      }
    });
  }

  /**
   * Stop cancels polling and zeroes the bar before stopping the audio, leaving only play enabled.
   */
  private void setListenerForStop() {
    stop.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        cancelProgressBarTimer();
        resetProgressBar();
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(false);
        setAlphaForPlayerButtons();
        audioPlayerAndRecorderService.stopAudio();
      }
    });
  }

  /**
   * Picks the tip text from the permission check; this call passes false, while a press passes
   * true.
   */
  private void setRecorderStartRecordTip() {
    boolean allowedPermission = (marshmallowOrHigherVersionDangerousPermissionsService.verifyAudioRecorderPermissions(
        getSectionField().getOrderIndex(), false));

    if (allowedPermission) {
      recorderStartRecordTip.setText(this.activity.getResources().getString(R.string.startRecordTip));
    } else {
      recorderStartRecordTip.setText(
          this.activity.getResources().getString(R.string.recordWithoutAndroidPermissionTip));
    }
  }

  /**
   * The bar's maximum is set to the audio duration so the polled positions fill it proportionally.
   */
  private void showPlayerLayoutAndHideRecorderLayout() {
    createPlayer();
    playerProgressBar.setMax(audioPlayerAndRecorderService.getAudioDuration());
    resetProgressBar();
    recorderLayout.setVisibility(View.GONE);
    playerLayout.setVisibility(View.VISIBLE);
    play.setEnabled(true);
    pause.setEnabled(false);
    stop.setEnabled(false);
    setAlphaForPlayerButtons();
  }

  private void showRecordLayoutElements() {
    recorderStartRecordTip.setVisibility(View.GONE);
    recorderIcon.setVisibility(View.VISIBLE);
    recorderRemainingTime.setVisibility(View.VISIBLE);
  }

  /**
   * Polling is cancelled first so the hidden player no longer drives the bar.
   */
  private void showRecorderLayoutAndHidePlayerLayout() {
    cancelProgressBarTimer();
    playerLayout.setVisibility(View.GONE);
    recorderLayout.setVisibility(View.VISIBLE);
  }

  /**
   * An empty path from the service means no file could be prepared: the started flag stays false
   * and a toast is shown. Otherwise the icon and time appear, the countdown starts and recording
   * goes to the answer derived from the path just stored.
   */
  private void startRecord() {
    audioFilePath = audioPlayerAndRecorderService.getAudioFileNameWithPath(getAudioFileName());

    if (TextUtils.isEmpty(audioFilePath)) {
      fileCreatedSuccessfullyOnStartRecord = false;
      Toast.makeText(activity, activity.getString(R.string.fileSaveError), Toast.LENGTH_LONG).show();
    } else {
      fileCreatedSuccessfullyOnStartRecord = true;
      showRecordLayoutElements();
      countDownTimer.start();
      audioPlayerAndRecorderService.startRecord(getAnswer());
    }
  }

  /**
   * Does nothing when there is no space or permission is denied. The local service shadows the
   * field, and once a press is permitted, unblockedAudioPermission stays true. The 0.7 alpha marks
   * the pressed button.
   */
  private void startRecordOnActionDown(View v) {
    if (this.isAvailableSpaceInSDCard()) {

      MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(
          this.activity);

      boolean allowedPermission = marshmallowOrHigherVersionDangerousPermissionsService.verifyAudioRecorderPermissions(
          getSectionField().getOrderIndex(), true);

      if (allowedPermission) {
        unblockedAudioPermission = true;
        v.setAlpha(0.7f);
        startRecord();
      }
    }
  }

  /**
   * The countdown is cancelled and the started flag cleared before stopping, so neither onFinish
   * nor a later release repeats this. If stopping throws, the file is deleted, the path cleared
   * and the idle recorder shown with no change notified; otherwise the change is notified and the
   * player replaces the recorder.
   */
  private void stopRecord() {
    countDownTimer.cancel();
    fileCreatedSuccessfullyOnStartRecord = false;

    try {
      audioPlayerAndRecorderService.stopRecord();

    } catch (Exception e) {
      uMovUtils.deleteFile(getAnswer());
      audioFilePath = "";
      hideRecorderLayoutElements();
      return;
    }

    notifyValueChangedByUser();
    notifyValueChanged(false);
    showPlayerLayoutAndHideRecorderLayout();
    hideRecorderLayoutElements();
  }

  /**
   * After a permitted press the button's alpha is restored even if the file could not be created.
   */
  private void stopRecordOnActionUp(View v) {
    if (unblockedAudioPermission) {
      if (fileCreatedSuccessfullyOnStartRecord) {
        stopRecord();
      }
      v.setAlpha(1f);
    }
  }

  /**
   * For 125000 ms left: 125000 / 60000 gives 2 minutes, 125000 / 1000 = 125 and 125 % 60 gives 5
   * seconds, shown as "2:05".
   */
  private void updateTimeRemaining(long millisUntilFinished) {
    int minutesRemaining = (int) (millisUntilFinished / ONE_MINUTE), secondsRemaining =

        (int) (millisUntilFinished / ONE_SECOND % 60);

    recorderRemainingTime.setText(String.format("%d:%02d", minutesRemaining, secondsRemaining));
  }

  /**
   * Setting the timer to null makes later calls skip the cancel.
   */
  public void cancelProgressBarTimer() {
    if (timer != null) {
      try {
        timer.cancel();
        timer = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The cast requires the restored component to be a TTAudioRecorder; only the three flags are
   * copied here.
   */
  @Override
  public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
    super.copyPropertiesFromRestauredComponent(restauredComponent);

    TTAudioRecorder restauredAudioRecorder;
    restauredAudioRecorder = (TTAudioRecorder) restauredComponent;

    this.showOnlyPlayerMode = restauredAudioRecorder.showOnlyPlayerMode;
    this.unblockedAudioPermission = restauredAudioRecorder.unblockedAudioPermission;
    this.fileCreatedSuccessfullyOnStartRecord = restauredAudioRecorder.fileCreatedSuccessfullyOnStartRecord;
  }

  /**
   * Setup runs only when the base class reports the view created; services come first because the
   * tip and countdown use them, and the layout choice comes last, after listeners are set.
   */
  @Override
  public View createView(Activity activity) {
    View view;

    if (showOnlyPlayerMode) {
      view = super.createViewWithoutLabelAndTip(activity);
    } else {
      view = super.createView(activity);
    }

    if (isComponentViewCreated()) {
      audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(activity);
      uMovUtils = new UMovUtils(activity);
      marshmallowOrHigherVersionDangerousPermissionsService =
          new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
      customTheme = new CustomThemeService(activity).getCustomTheme();

      recorderLayout = (LinearLayout) view.findViewById(R.id.recorderLayout);
      playerLayout = (LinearLayout) view.findViewById(R.id.playerLayout);
      recorderStartRecordTip = (TextView) view.findViewById(R.id.recorderStartRecordTip);
      recorderIcon = (ImageView) view.findViewById(R.id.recorderIcon);
      recorderRemainingTime = (TextView) view.findViewById(R.id.recorderRemainigTime);
      recorderButton = (ImageView) view.findViewById(R.id.recorderButton);
      playerProgressBar = (ProgressBar) view.findViewById(R.id.playerProgressBar);
      play = (ImageView) view.findViewById(R.id.play);
      pause = (ImageView) view.findViewById(R.id.pause);
      stop = (ImageView) view.findViewById(R.id.stop);
      removeAudio = (ImageButton) view.findViewById(R.id.removeAudio);

      if (showOnlyPlayerMode) {
        removeAudio.setVisibility(View.GONE);
      } else {
        removeAudio.setVisibility(View.VISIBLE);
      }

      setRecorderStartRecordTip();
      createCountDownTimer();
      paintProgressBar();
      paintRecorderButton();

      setListenerForStartAndStopRecord();
      setListenerForPlay();
      setListenerForPause();
      setListenerForStop();
      setListenerForRemoveAudio();

      showRecorderOrPlayerLayout();
    }

    return view;
  }

  /**
   * Flags are written as 1 or 0 in the order showOnlyPlayerMode, unblockedAudioPermission,
   * fileCreatedSuccessfullyOnStartRecord, which the Parcel constructor reads back in the same
   * order.
   */
  @Override
  protected void doBackupComponentProperties(Parcel destiny) {

    int showOnlyPlayerModeInt, unblockedAudioPermissionInt, fileCreatedSuccessfullyOnStartRecordInt;

    showOnlyPlayerModeInt = (showOnlyPlayerMode) ? 1 : 0;
    unblockedAudioPermissionInt = (unblockedAudioPermission) ? 1 : 0;
    fileCreatedSuccessfullyOnStartRecordInt = (fileCreatedSuccessfullyOnStartRecord) ? 1 : 0;

    destiny.writeInt(showOnlyPlayerModeInt);
    destiny.writeInt(unblockedAudioPermissionInt);
    destiny.writeInt(fileCreatedSuccessfullyOnStartRecordInt);
  }

  @Override
  public String getAnswer() {
    return validateAnswer(audioFilePath);
  }

  /**
   * Joins the field id and the current time in milliseconds, e.g. "42_1234567890", so each
   * recording of a field gets a different name.
   */
  public String getAudioFileName() {
    return String.valueOf(this.field.getId()) + "_" + System.currentTimeMillis();
  }

  public AudioPlayerAndRecorderService getAudioPlayerAndRecorderService() {
    return audioPlayerAndRecorderService;
  }

  /**
   * Once permission is granted, the tip switches to the start-record text.
   */
  @Override
  public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
    return new Runnable() {
      @Override
      public void run() {
        recorderStartRecordTip.setText(
            TTAudioRecorder.this.activity.getResources().getString(R.string.startRecordTip));
      }
    };
  }

  @Override
  public boolean hasValidContent() {
    return true;
  }

  @Override
  public boolean isMediaType() {
    return true;
  }

  @Override
  public void onEditingEnded() {

  }

  @Override
  public void refreshContent() {

  }

  /**
   * If the views have not been found yet, the exception is printed rather than thrown.
   */
  public void resetPlayerStatus() {
    try {
      play.setEnabled(true);
      pause.setEnabled(false);
      stop.setEnabled(false);
      setAlphaForPlayerButtons();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void resetProgressBar() {
    try {
      playerProgressBar.setProgress(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only the path is stored; the layout changes only when showRecorderOrPlayerLayout is called.
   */
  @Override
  public void setAnswer(String answer) throws FieldManipulationException {
    this.audioFilePath = answer;
  }

  @Override
  public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {

  }

  /**
   * An empty answer shows the recorder; any path shows the player built from it.
   */
  public void showRecorderOrPlayerLayout() {
    if (TextUtils.isEmpty(getAnswer())) {
      showRecorderLayoutAndHidePlayerLayout();
    } else {
      showPlayerLayoutAndHideRecorderLayout();
    }
  }

  /**
   * The type tag written here identifies the component as an audio recorder in the Parcel.
   */
  @Override
  protected void writeComponentTypeToParcel(Parcel destiny) {

    destiny.writeInt(ComponentBaseType.AUDIO_RECORDER_BASE_COMPONENT.getType());
  }

  /**
   * Reads the three flags after the base state, matching doBackupComponentProperties' order; any
   * value other than 1 means false.
   */
  public TTAudioRecorder(Parcel source) {
    super(source);

    this.showOnlyPlayerMode = (source.readInt() == 1) ? true : false;
    this.unblockedAudioPermission = (source.readInt() == 1) ? true : false;
    this.fileCreatedSuccessfullyOnStartRecord = (source.readInt() == 1) ? true : false;
  }

  /**
   * No external value exists for this component, so it returns an empty string.
   */
  @Override
  public String getAnswerExternalValue() {
    return "";
  }

}
