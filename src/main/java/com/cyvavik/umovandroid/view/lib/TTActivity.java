/*
 * Base Activity that many screens build on, covering lifecycle routing, back key handling,
 * results, permissions, keyboard detection and the title bar. onCreate is final and sends setup
 * through the application unless onlyDoOnCreate is set, in which case it calls onCreateBusiness
 * directly. onResume records this activity as the last and current one, then applies the custom
 * theme. The back key runs an optional LinkedAction in place of the default behaviour. The int
 * setContentView inflates the layout and watches its layout passes to report when the soft
 * keyboard opens or closes. An ECA flow behaviour can be held so its flow runs once when
 * clearEcaExecution is called after returning from a connector app.
 */
package com.cyvavik.umovandroid.view.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.view.theme.CustomThemeParser;

public abstract class TTActivity extends Activity implements TTActivityBase {

    /**
     * Flow run by clearEcaExecution, which clears it once it has run.
     */
    protected EcaFlowBehavior ecaFlowBehavior;
    protected boolean executeActionFlowAfterBackFromConnectorApplication;
    protected Handler handler = new Handler();

    private String workspaceFromAnotherApp;
    private String userFromAnotherApp;
    private int requestCode;
    private Intent data;
    private boolean onlyDoOnCreate;
    /**
     * When set, the back key runs this action instead of the default back behaviour.
     */
    private LinkedAction backAction = null;
    private boolean executeBackActionOnUIThread;
    /**
     * Starts false, so a keyboard that is closed at the first layout pass raises no close event.
     */
    private boolean lastSoftKeyboardOpenStatus = false;

    @Override
    public void clearEcaExecution() {
        // The flow runs only when both the flag and a behaviour are present, and a set flag with
        // no behaviour stays set.
        if (executeActionFlowAfterBackFromConnectorApplication) {
            if (ecaFlowBehavior != null) {
                ecaFlowBehavior.doActionFlow(null, false);

                // Clearing the flag and the behaviour after the run keeps the flow from running
                // twice.
                executeActionFlowAfterBackFromConnectorApplication(false);
                setEcaFlowBehavior(null);
            }
        }
    }

    @Override
    public void executeActionFlowAfterBackFromConnectorApplication(boolean value) {
        this.executeActionFlowAfterBackFromConnectorApplication = value;
    }


    public Intent getData() {
        return data;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public int getRequestCode() {
        return requestCode;
    }


    @Override
    public UMovApplication getUMovApplication() {
        return (UMovApplication) getApplication();
    }

    @Override
    public boolean isExecuteActionFlowAfterBackFromConnectorApplication() {
        return executeActionFlowAfterBackFromConnectorApplication;
    }

    /**
     * Only stores the result and does not call super, so subclasses read it later through
     * getRequestCode and getData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.data = data;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onlyDoOnCreate must be set before onCreate runs, because its default false hands
        // creation to the application.
        if (this.onlyDoOnCreate)
            onCreateBusiness(savedInstanceState);
        else
            getUMovApplication().doOnCreateBusinessOrResetApplication(this, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (backAction != null)) {
            if (executeBackActionOnUIThread) {
                backAction.executeOnCurrentThread();
            } else {
                backAction.execute();
            }
            // Returning true consumes the back key, so the activity is not closed by default.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A new service is built for each result, using the workspace and user from the setters,
        // which stay null if never set.
        new MarshmallowOrHigherVersionDangerousPermissionsService(this, workspaceFromAnotherApp, userFromAnotherApp).onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMovApplication.getInstance().setLastActivityClass(getClass());
        ViewController.setCurrentActivity(this);
        applyCustomTheme();
    }

    public void setBackAction(LinkedAction backAction) {
        this.backAction = backAction;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated first so the keyboard listener is attached to its root. Only this
        // int overload adds the listener.
        View resourceView = getLayoutInflater().inflate(layoutResID, null);
        addSoftKeyboardListener(resourceView);
        setContentView(resourceView);
    }

    protected void setOnlyDoOnCreate(boolean onlyDoOnCreate) {
        this.onlyDoOnCreate = onlyDoOnCreate;
    }

    @Override
    public void setEcaFlowBehavior(EcaFlowBehavior ecaFlowBehavior) {
        this.ecaFlowBehavior = ecaFlowBehavior;
    }

    public void setExecuteBackActionOnUIThread(boolean executeBackActionOnUIThread) {
        this.executeBackActionOnUIThread = executeBackActionOnUIThread;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title bar text is updated after the window title changes.
        updateTitleBarText();
    }

    public void setUserFromAnotherApp(String userFromAnotherApp) {
        this.userFromAnotherApp = userFromAnotherApp;
    }

    public void setWorkspaceFromAnotherApp(String workspaceFromAnotherApp) {
        this.workspaceFromAnotherApp = workspaceFromAnotherApp;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Finishes right after launching only when a subclass overrides
        // mustFinishWhenStartAnotherActivity to return true.
        if (mustFinishWhenStartAnotherActivity())
            finish();
    }

    /// Implementação Padrão

    /**
     * Aplica o tema customizado na Activity atual
     */
    protected void applyCustomTheme() {
        CustomThemeParser aux = new CustomThemeParser(this);
        aux.applyCustomThemeOnActivity(findViewById(android.R.id.content), this);
    }

    /**
     * Identifica a abertura/fechamento do teclado de acordo com o tamanho da tela
     */
    private void addSoftKeyboardListener(final View view) {
        // Verifica o tamanho da tela para identificar se o teclado esta aberto ou fechado
        if (view == null) return;

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                int screenHeight = view.getRootView().getHeight();
                // Keypad height is the root height minus the visible frame. A root of 1920 px with
                // a 1000 px frame gives 920, which counts as open, while a 60 px gap counts as
                // closed.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                boolean softKeyboardOpen = keypadHeight > 100;

                // The hooks fire only when the open state changes, not on every layout pass.
                if (softKeyboardOpen != lastSoftKeyboardOpenStatus) {
                    lastSoftKeyboardOpenStatus = softKeyboardOpen;

                    if (softKeyboardOpen)
                        onSoftKeyboardOpen();
                    else
                        onSoftKeyboardClose();
                }

            }
        });
    }

    /**
     * Atualiza o texto da barra de titulo com o titulo atual
     */
    private void updateTitleBarText() {
        int titleId = R.id.titlebar_title;
        // Looks up the title view in the window, and skips the update when the layout has no title
        // bar.
        TextView textView = (TextView) getWindow().findViewById(titleId);

        if (textView != null) {
            textView.setText(getTitle());
        }
    }

    @Override
    public boolean mustFinishWhenStartAnotherActivity() {
        return false;
    }

    /**
     * Empty hook that subclasses override to react when the keyboard closes.
     */
    protected void onSoftKeyboardClose() {

    }

    /**
     * Empty hook that subclasses override to react when the keyboard opens.
     */
    protected void onSoftKeyboardOpen() {

    }

}
