/*
 * Runs a stopwatch-style form component whose value is a ChronometerTime advanced about once per
 * second by a java.util.Timer, and a non-null timer is what marks it as running. Each tick runs on
 * the timer thread, derives the elapsed time from a stored start reference, and posts the text
 * refresh and value-change notice to the UI thread through the activity captured in createView, so
 * ticks do nothing until the view exists. Pauses caused by the text view losing activation or by
 * editing ending are remembered and resumed later as if the clock had never stopped. The answer is
 * the time's string form, or empty when it reads zero.
 */
package com.cyvavik.umovandroid.component.duration;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ChronometerTime;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.view.TextViewWithActivationCallback;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TTChronometer extends TTComponent implements TextViewWithActivationCallback.TextViewActivationListener
{
    /**
     * Elapsed value shown and answered; written by the timer thread under the instance lock and
     * read on the UI thread under the same lock.
     */
    private ChronometerTime time = new ChronometerTime();
    private TextViewWithActivationCallback timeTextView;
    private ImageButton playPauseButton;
    /**
     * Null while stopped; every start creates a new Timer because a cancelled one cannot be
     * scheduled again.
     */
    private Timer timer;
    /**
     * Wall-clock millisecond instant the count is measured from, set so that now minus this equals
     * the elapsed time.
     */
    private long baseTime;
    /**
     * Wall-clock instant of the last pause, used to add the paused span back; 0 means no pause has
     * been recorded.
     */
    private long pauseTime;
    /**
     * Set when losing activation paused a running clock, so that regaining activation resumes it.
     */
    private boolean resumeOnActivation;
    /**
     * Remembers, at the end of editing, whether the clock should restart if that end is cancelled.
     */
    private boolean resumeOnEditingEndedCanceled;
    private Activity hostActivity;

    public TTChronometer(Field field, TaskExecutionManager taskExecutionManager)
    {
        super(field, R.layout.ttchronometer, taskExecutionManager);
    }

    private boolean isChronometerRunning()
    {
        return timer != null;
    }

    private void onPlayPauseButton()
    {
        // The user is notified before the toggle, so listeners run while the previous running
        // state still holds.
        notifyValueChangedByUser();
        toggleChronometer();
    }

    private void onResetButton()
    {
        notifyValueChangedByUser();
        resetChronometer();
    }

    private void pauseChronometer()
    {
        if (isChronometerRunning())
        {
            pauseTime = new Date().getTime();
            timer.cancel();
            timer = null;
            updateColorsAndIcons(false);
        }
    }

    private void resetChronometer()
    {
        // Stopping first keeps a pending tick from overwriting the zero that reset writes.
        pauseChronometer();
        time.reset();
        updateTextView();
    }

    private void restoreChronometerIgnoringLastPause()
    {
        if (!isChronometerRunning())
        {
            // The time spent paused is counted as if the chronometer had kept running
            if (pauseTime != 0)
            {
                long now = new Date().getTime();
                long timeElapsedWhilePaused = now - pauseTime;
                // Example: 10 000 ms shown, paused 5 000 ms ago, gives 15 000 ms before resuming
                // from there.
                time.setValueAsTotalMilliseconds(time.toTotalMilliseconds() + timeElapsedWhilePaused);
            }
            resumeChronometer();
        }
    }

    private void resumeChronometer()
    {
        if (!isChronometerRunning())
        {
            // Back-dating the start by the value already shown makes the count continue from it,
            // e.g. 15 000 ms shown at now N gives baseTime N minus 15 000.
            baseTime = new Date().getTime() - time.toTotalMilliseconds();

            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    updateChronometer();
                }
            }, 0, 1_000);

            updateColorsAndIcons(true);
        }
    }

    private void toggleChronometer()
    {
        if (isChronometerRunning())
        {
            pauseChronometer();
        }
        else
        {
            resumeChronometer();
        }
    }

    private void updateChronometer()
    {
        // Guards time against the concurrent read in updateTextView's UI runnable.
        synchronized (this)
        {
            if (isComponentViewCreated())
            {
                long now = new Date().getTime();
                // Recomputing from baseTime instead of adding a second per tick keeps late or
                // bunched timer runs from drifting the value.
                time.setValueAsTotalMilliseconds(now - baseTime);
                updateTextView();
                hostActivity.runOnUiThread
                (
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyValueChanged(true);
                        }
                    }
                );

            }
        }
    }

    private void updateColorsAndIcons(boolean isPlaying)
    {
        if (isComponentViewCreated())
        {
            // May be called from the timer thread or the UI thread, so widget changes are always
            // posted to the UI thread.
            hostActivity.runOnUiThread
            (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isPlaying)
                        {
                            // Running shows the theme's primary color and a pause icon; stopped
                            // shows gray and a start icon.
                            timeTextView.setTextColor(new CustomThemeService(activity).getComponentsPrimaryColorInARGB());
                            playPauseButton.setImageResource(R.drawable.icon_pause_chronometer);
                        }
                        else
                        {
                            timeTextView.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
                            playPauseButton.setImageResource(R.drawable.icon_start_chronometer);
                        }
                    }
                }
            );
        }
    }

    private void updateTextView()
    {
        if (isComponentViewCreated())
        {
            hostActivity.runOnUiThread
            (
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (TTChronometer.this)
                        {
                            timeTextView.setText(time.toString());
                        }
                    }
                }
            );
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest)
    {
        // Type tag written ahead of the component data, presumably read back to choose which
        // subclass to rebuild.
        dest.writeInt(ComponentBaseType.CHRONOMETER_BASE_COMPONENT.getType());
    }

    public TTChronometer(Parcel in)
    {
        super(in);

        // Reads must match doBackupComponentProperties in order and type: two longs, then an int
        // flag.
        baseTime = in.readLong();
        pauseTime = in.readLong();
        resumeOnActivation = in.readInt() == 1;
    }

    @Override
    protected void doBackupComponentProperties(Parcel dest)
    {
        dest.writeLong(baseTime);
        dest.writeLong(pauseTime);
        dest.writeInt(resumeOnActivation ? 1 : 0);
    }

    @Override
    public String getAnswer()
    {
        String value = time.toString();
        // A zero time is reported as an empty answer, so an unused chronometer counts as
        // unanswered.
        String zeroValue = "00:00:00";
        if (value.equals(zeroValue))
        {
            value = "";
        }
        return validateAnswer(value);
    }

    @Override
    public String getAnswerExternalValue()
    {
        return "";
    }

    @Override
    public boolean hasValidContent()
    {
        return true;
    }

    @Override
    public boolean isMediaType()
    {
        return false;
    }

    @Override
    public void onEditingEnded()
    {
        // If editing ends while running, or while only paused by deactivation, a later cancel
        // should restart the clock.
        resumeOnEditingEndedCanceled = isChronometerRunning() || resumeOnActivation;
        // Cleared so that reactivating the text view does not restart a clock that editing has
        // stopped.
        resumeOnActivation = false;
        pauseChronometer();
    }

    @Override
    public void onEditingEndedCanceled()
    {
        // Cancelling the end of editing resumes, if it was running then, as though the pause never happened.
        if (resumeOnEditingEndedCanceled)
        {
            resumeOnEditingEndedCanceled = false;
            restoreChronometerIgnoringLastPause();
        }
    }

    @Override
    public void refreshContent()
    {

    }

    @Override
    public void setAnswer(String answer) throws FieldManipulationException
    {
        if (answer == null)
        {
            answer = "";
        }
        // Only the model is updated here; the text view changes on the next updateTextView call or
        // tick.
        time.setValueAsString(answer);
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException
    {
        setAnswer(expressionValue.toString());
        notifyValueChangedByExpressionValue();
    }

    @Override
    public void textViewActivationChanged(AppCompatTextView textView, boolean isActive)
    {
        // Losing activation pauses a running clock and flags it; regaining activation resumes with
        // the inactive span counted in.
        if (isActive)
        {
            if (resumeOnActivation)
            {
                resumeOnActivation = false;
                restoreChronometerIgnoringLastPause();
            }
        }
        else
        {
            if (isChronometerRunning())
            {
                resumeOnActivation = true;
                pauseChronometer();
            }
        }
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent component)
    {
        super.copyPropertiesFromRestauredComponent(component);

        TTChronometer tt = (TTChronometer) component;
        baseTime = tt.baseTime;
        pauseTime = tt.pauseTime;
        resumeOnActivation = tt.resumeOnActivation;
    }

    @Override
    public View createView(Activity activity, boolean forceRefresh)
    {
        View view = super.createView(activity, forceRefresh);
        if (isComponentViewCreated())
        {
            // Kept for runOnUiThread calls made from the timer thread, which has no activity of
            // its own.
            hostActivity = activity;
            timeTextView = (TextViewWithActivationCallback) view.findViewById(R.id.ttchronometer_textview);
            playPauseButton = (ImageButton) view.findViewById(R.id.ttchronometer_play_pause_button);
            playPauseButton.setOnClickListener
            (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onPlayPauseButton();
                    }
                }
            );
            if (!field.isEditable())
            {
                view.findViewById(R.id.ttchronometer_buttons).setVisibility(View.GONE);
            }
            ImageButton resetButton = view.findViewById(R.id.cancel);
            resetButton.setOnClickListener
            (
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onResetButton();
                    }
                }
            );
            timeTextView.setActivationListener(this);
            // Shows a value restored or set before the view existed.
            updateTextView();

            // With input method 1 the chronometer starts as soon as its view is built.
            if (field.getInputMethod() == 1)
            {
                resumeChronometer();
            }
        }
        return view;
    }
}
