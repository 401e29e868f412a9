/*
 * Shows a progress dialog that the user cannot cancel. Its label text and back-key behaviour
 * depend on a byte mode chosen by the caller. The Activity constructor inflates the layout and
 * passes it to setView, which caches the label and progress views. setMode then builds the label
 * from a per-mode string plus an optional message, and may replace the cancel action. showProgress
 * and hideProgress show and size a progress bar. Every view change is posted to the activity's UI
 * thread, so these methods can be called from background threads.
 */
package com.cyvavik.umovandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionCancelSync;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.geoposition.GeoPositionRequester;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;

public class ProcessingDialog extends AlertDialog {

    /**
     * When this mode is set, the label shows only the given message
     */
    public static final byte NO_MODE = 0;

    /**
     * Mode that represents that the application is sending the data and medias
     */
    public static final byte MODE_SENDING_DATA = 2;

    /**
     * Mode that represents that the application is extracting the data from server
     */
    public static final byte MODE_EXTRACTING_DATA = 3;

    /**
     * Mode that represents that the application is processing the current form data
     */
    public static final byte MODE_PROCESSING = 5;

    /**
     * Mode that represents that the application is waiting for the capture of gps coordinates
     */
    public static final byte MODE_GPS_CAPTURE_RETRY = 7;

    /**
     * Mode that represents that the application is waiting for the capture of gps coordinates without cancel on back key
     */
    public static final byte MODE_GPS_CAPTURE_RETRY_WITHOUT_CANCEL = 8;

    /**
     * Mode that represents that the application is downloading an image
     */
    public static final byte MODE_DOWNLOADING_IMAGE = 9;

    /**
     *  Mode that represents that the application is sending medias
     */
    public static final byte MODE_SENDING_MEDIAS = 10;

    /**
     * Mode that represents that the application is testing gps coordinates
     */
    public static final byte MODE_GPS_TEST = 11;

    /**
     * Mode that represents that the application is sending coordinates as a test
     */
    public static final byte MODE_URL_GPS_TEST = 12;

    /**
     * Mode that represents that the application is downloading the APK
     */
    public static final byte MODE_DOWNLOADING_APK = 13;

    /**
     * Mode that represents that the application is loading and compressing a video
     */
    public static final byte MODE_LOADING_AND_COMPRESSING_VIDEO = 14;

    private TextView labelView, progressCurrent, progressTotal;
    
    /**
     * Current mode, read by onKeyDown to choose the GPS cancel path and by withoutMode. setMode
     * stores any byte; a value with no case in its switch adds no label text.
     */
    private byte mode;
    /**
     * Set only by the Activity constructor; hideProgress, showProgress and setMode post their view
     * changes through its runOnUiThread.
     */
    private Activity activity;
    /**
     * Run when back is pressed. setMode sets a new ActionCancelSync for the APK download and data
     * sending modes, clears it for most other modes, and leaves it unchanged for the video and
     * both GPS test modes.
     */
    private LinkedAction cancelAction;
    /**
     * Only consulted while the mode is MODE_GPS_CAPTURE_RETRY; in that mode back calls its
     * onCanceled instead of the cancel action.
     */
    private GeoPositionRequester geoPositionRequester;
    private View progressContainer, progressBarView;

    protected ProcessingDialog(Context context) {
        super(context);
    }

    /**
     *  Move the progress bar fill properly given a progress percents quantity
     *
     *  @param percents percents of progress (0 to 100)
     */
    private void updateProgressBarWithPercent( int percents ) {
        // The percentage is stored directly as the layout weight, so 40 percent becomes weight 40;
        // the cast requires the bar's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressBarView.getLayoutParams();
        lp.weight = percents;
        progressBarView.setLayoutParams( lp );
    }
    
    public void hideProgress() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                progressContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // In GPS retry mode with a requester, back cancels the capture and the cancel action is
        // skipped. MODE_GPS_CAPTURE_RETRY_WITHOUT_CANCEL falls to the generic branch, where
        // setMode left cancelAction null, so back does nothing there unless setCancelAction was
        // called afterwards.
        if( keyCode == KeyEvent.KEYCODE_BACK && this.geoPositionRequester != null && this.mode == ProcessingDialog.MODE_GPS_CAPTURE_RETRY ) {
            this.geoPositionRequester.onCanceled();
            return true;
        }
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            if( this.cancelAction != null ) {
                this.cancelAction.executeOnCurrentThread();
            }
            return true;
        }
        // Every key is reported as handled, so no key reaches the default dialog handling;
        // setCancelable(false) in the constructor also keeps back from dismissing the dialog.
        return true;
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ){
        return true;
    }

    public void setCancelAction( LinkedAction cancelAction ) {
        this.cancelAction = cancelAction;
    }

    public void setGeoPositionRequester( GeoPositionRequester geoPositionRequester ) {
        this.geoPositionRequester = geoPositionRequester;
    }

    public void setMode( byte mode ) {
        // Same as setMode(mode, null, true): the label shows only the mode text and the progress
        // area is hidden.
        this.setMode( mode , null );
    }

    @Override
    public void setView( View view ) {
        // Runs inside the constructor before activity is assigned, so only the dialog's context is
        // used here.
        super.setView( view );

        labelView = (TextView) view.findViewById( R.id.processing_dialog_label );
        progressContainer = view.findViewById( R.id.processing_dialog_progress_container );
        progressBarView = view.findViewById( R.id.processing_dialog_progress_bar );
        progressCurrent = (TextView) view.findViewById( R.id.processing_dialog_progress_current );
        progressTotal = (TextView) view.findViewById( R.id.processing_dialog_progress_total );

        // Update the component color for the current theme
        CustomThemeService customThemeService = new CustomThemeService( getContext() );
        progressBarView.setBackgroundColor( customThemeService.getComponentsPrimaryColorInARGB() );
    }

    /**
     * The fill percentage is current*100 divided by (total - start + 1), so the range counts both
     * ends.
     */
    public void showProgress( final int current, final int start, final int total ) {
        this.activity.runOnUiThread(new Runnable(){
            public void run() {
                                
                try{
                    progressContainer.setVisibility( View.VISIBLE );
                    progressCurrent.setText( ( new Integer( current ) ).toString() );
                    progressTotal.setText( ( new Integer( total ) ).toString() );
                    // Example: current 5, start 1, total 10 gives 10 slots, and 5*100/10 = 50
                    // percent.
                    int barrelAccumulatedValue = total - start + 1;
                    updateProgressBarWithPercent( (current*100) / barrelAccumulatedValue );
                }catch (Exception ex){
                    progressContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Also true before any setMode call, because the field starts at 0.
     */
    public boolean withoutMode() {
        return this.mode == ProcessingDialog.NO_MODE;
    }

    public ProcessingDialog( Activity activity ) {
        super( activity );

        LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.processing_dialog, null);
        this.setView( view );
        this.setCancelable( false );
        this.activity = activity;
    }

    public void setMode( byte mode, String message ) {
        this.setMode( mode, message, true );
    }

    /**
     * The mode and cancelAction are updated at once on the calling thread; only the label text is
     * applied later on the UI thread.
     */
    public void setMode( byte mode, String message, boolean hideProgress ) {
        this.mode = mode;
        final StringBuilder builder = new StringBuilder();
        switch ( mode ) {
            case MODE_DOWNLOADING_APK:
                builder.append( this.activity.getResources().getString( R.string.downloadingApk ) );
                this.cancelAction = new ActionCancelSync( this.activity );
                break;
            case MODE_DOWNLOADING_IMAGE:
                builder.append( LanguageService.getValue(this.activity, "message.downloadingImage") );
                this.cancelAction = null;
                break;
            case MODE_EXTRACTING_DATA:
                builder.append( this.activity.getString( R.string.processingDialogUpdating ) );
                this.cancelAction = null;
                break;
            case MODE_GPS_CAPTURE_RETRY:
                builder.append( LanguageService.getValue(activity, "geoCoordinate.waitCapture") );
                this.cancelAction = null;
                break;
            case MODE_GPS_CAPTURE_RETRY_WITHOUT_CANCEL:
                builder.append( LanguageService.getValue(activity, "geoCoordinate.waitCapture") );
                this.cancelAction = null;
                break;
            case MODE_PROCESSING:
                builder.append( this.activity.getResources().getString( R.string.processing ) );
                this.cancelAction = null;
                break;
            case MODE_SENDING_DATA:
                builder.append( this.activity.getString( R.string.processingDialogTransferring ) );
                this.cancelAction = new ActionCancelSync( this.activity );
                break;
            case MODE_SENDING_MEDIAS:
                builder.append( this.activity.getResources().getString( R.string.sendingMedias ) );
                this.cancelAction = null;
                break;
            case MODE_LOADING_AND_COMPRESSING_VIDEO:
                builder.append( this.activity.getString( R.string.loadingAndCompressingVideo ) );
                break;
            case MODE_GPS_TEST:
                builder.append( LanguageService.getValue(activity, "tests.capturecoordinates") );
                break;
            case MODE_URL_GPS_TEST:
                builder.append( LanguageService.getValue(activity, "tests.sendingcoordinates") );
                break;
        }
        
        // A non-empty message goes after the mode text, joined by one space: mode text "A" and
        // message "B" give "A B". NO_MODE yields the message alone, or an empty label when there
        // is no message.
        if( !TextUtils.isEmpty( message ) ) {
            if( builder.length() > 0 ) {
                builder.append(' ');
            }
            builder.append( message );
        }

        // Pass false to keep the progress bar visible while only the label changes.
        if(hideProgress){
            this.hideProgress();
        }

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                labelView.setText( builder.toString() );
            }
        });
    }
}
