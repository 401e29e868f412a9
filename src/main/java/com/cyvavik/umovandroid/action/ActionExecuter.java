/*
 * Runs chains of LinkedAction objects. Each action is pushed onto a stack, its constraints are
 * checked, it runs, and its ActionResult is then read to start activities, show messages or lists,
 * request undo or finish, and pick the next action. When a chain ends, postExecution either undoes
 * the stacked actions from the newest down or hands the finish flag to SafetyAsyncExecution, but
 * it does nothing while a message is open. Dialog buttons and list picks send their callbacks back
 * through runAndCheckResult, so a callback's result re-enters the same loop and can continue the
 * chain. The stack and the undo, finish and showing-message flags are shared by all these entry
 * points.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.ActionConstraint;
import com.cyvavik.umovandroid.action.constraint.ActionConstraintResult;
import com.cyvavik.umovandroid.adapter.ActionListBaseAdapterInterface;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.DowntimeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.MessageDialogWithEditText;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.Stack;

public class ActionExecuter {

    /**
     * Used for strings, dialogs, starting intents and posting to the UI thread, and handed to
     * ListDialogRunnable through getActivity.
     */
    private final Activity activity;

    /**
     * Stores the time of the last user click, once per chain, at the end of executeAction.
     */
    private final DowntimeService downtimeService;

    /**
     * Receives every safe or async run from runSafetyAndAsync, owns the processing dialog and is
     * given the finish-activity flag in finishActivityIfNeeded.
     */
    private final SafetyAsyncExecution safetyAsyncExecution = new SafetyAsyncExecution();

    /**
     * Holds the actions run since the last clear, in run order. Undo walks from the top (newest)
     * down to index 0, and retry drops everything above the retried action.
     */
    private final Stack<LinkedAction> actionsStack = new Stack<>();

    /**
     * Set by any result with mustUndo and cleared by retryAction or once the undo has run, so one
     * undo request rolls back the whole stack once the chain settles.
     */
    private boolean mustPostUndoActions = false;

    /**
     * Set when a result asks to finish the activity. It only takes effect in postExecution when no
     * undo is pending, and retryAction clears it.
     */
    private boolean mustPostFinishActivity = false;

    /**
     * True while a simple or confirmation dialog is open. postExecution returns early while it is
     * set, so undo or finish waits until the dismissal runnable clears it and re-enters the result
     * loop.
     */
    private boolean showingMessage = false;

    public ActionExecuter(Activity activity) {
        this.activity = activity;
        downtimeService = new DowntimeService(this.activity);
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * Builds the runnable for a dialog button. It clears showingMessage first so the postExecution
     * reached after the callback is not blocked. It then runs the message callback with
     * mustContinueActions and feeds the result through the loop, either on the current thread or
     * through the action's runAndCheckResultSafety, as the message selects.
     */
    private Runnable createRunnableForMessageDismissed(boolean mustContinueActions, ActionMessage actionMessage, LinkedAction action) {
        return new Runnable() {
            @Override
            public void run() {
                setShowingMessage(false);

                if (actionMessage.isExecuteOnCurrentThread()) {
                    runAndCheckResult(new Runnable() {
                        @Override
                        public void run() {
                            if (actionMessage.getCallback() != null) {
                                actionMessage.getCallback().onMessageDismissed(mustContinueActions);
                            }
                        }
                    }, action);
                } else {
                    action.runAndCheckResultSafety(new Runnable() {
                        @Override
                        public void run() {
                            if (actionMessage.getCallback() != null) {
                                actionMessage.getCallback().onMessageDismissed(mustContinueActions);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Any Throwable from the action body is sent to Crashlytics and logged. The action's result is
     * then replaced by a fresh one that carries only the generic error message, so anything the
     * action set before throwing is discarded.
     */
    private void doAction(LinkedAction action) {
        try {
            action.doAction();
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

            Log.i("uMov", e.toString());

            ActionResult actionResult = new ActionResult();

            actionResult.setMessage(activity.getString(R.string.actionDoActionError));

            action.setResult(actionResult);
        }
    }

    /**
     * For each action in the chain, the action is stacked, bound to this executer, given a fresh
     * result and asked to save state before validation. When a constraint fails, the constraint's
     * result stands in for a run. checkActionResult returns the next action, or null to end the
     * loop. Example: A sets next B and B sets none, so the stack holds A and B and the loop exits
     * after B.
     */
    private void executeAction(LinkedAction action) {
        while (action != null) {
            actionsStack.add(action);

            action.setActionExecuter(this);

            action.setResult(new ActionResult());

            // Saving state before the action runs gives undoAction something to restore if a later
            // result asks for undo.
            action.saveStateForRestore();

            boolean isValidated = executeConstraints(action);

            if (isValidated)
                doAction(action);

            action = checkActionResult(action);
        }

        downtimeService.setLastUserClickDateAndTime();

        postExecution();
    }

    /**
     * Runs the whole chain synchronously on the caller's thread.
     */
    public void executeOnCurrentThread(LinkedAction action) {
        executeAction(action);
    }

    private void executeNextAction(final LinkedAction action) {
        executeAction(action);
    }

    /**
     * Passes the finish request on; SafetyAsyncExecution decides when to act on it.
     */
    private void finishActivityIfNeeded() {
        safetyAsyncExecution.setMustFinishActivity(mustPostFinishActivity);
    }

    /**
     * The fresh result means checkActionResult sees only what this runnable set, not a result left
     * from an earlier run.
     */
    private void initResultAndRun(Runnable runnable, LinkedAction action) {
        action.setResult(new ActionResult());

        runnable.run();
    }

    /**
     * Called from the list dialog when an item or the add button is picked; the selection reaches
     * the list callback through the action's runAndCheckResultSafety.
     */
    final void onSelectItem(final ActionList actionList, LinkedAction action, final Object selectedItem) {
        action.runAndCheckResultSafety(new Runnable() {
            @Override
            public void run() {
                if (actionList.getCallback() != null) {
                    actionList.getCallback().onSelectItem(selectedItem);
                }
            }
        });
    }

    /**
     * Ends a chain. Nothing happens while a message is open, because the dismissal path comes back
     * here later. Otherwise a pending undo takes precedence over finishing the activity.
     */
    private void postExecution() {
        if (isShowingMessage())
            return;

        if (mustPostUndoActions)
            undoAllActionsInStack();
        else
            finishActivityIfNeeded();
    }

    /**
     * Keeps the actions up to and including the given one. Example: with stack A,B,C and B passed,
     * A and B remain. If the action is absent, indexOf gives -1 and every entry is removed.
     */
    private void removeForwardActionsFromStack(LinkedAction action) {
        int indexActionPassed = actionsStack.indexOf(action);

        for (int i = actionsStack.size() - 1; i > indexActionPassed; i--)
            actionsStack.remove(i);
    }

    /**
     * Both pending flags are cleared first so that only the retry's own result decides whether to
     * undo or finish. Actions stacked after this one are dropped, since the chain re-runs from
     * here.
     */
    private void retryAction(final LinkedAction action) {
        mustPostFinishActivity = false;
        mustPostUndoActions = false;

        removeForwardActionsFromStack(action);

        runAndCheckResult(new Runnable() {
            @Override
            public void run() {
                action.retryAction();
            }
        }, action);
    }

    private void runSafetyAndAsync(Runnable runnable, LinkedAction action, boolean executeAsync) {
        safetyAsyncExecution.executeSafetyAndAsync(runnable, activity, action, executeAsync);
    }

    /**
     * Walks from the newest action down. The first action that asks to retry stops the walk and
     * hands over to retryAction, which leaves the older actions stacked. Otherwise each action is
     * undone, and an error in one undo is only logged so the rest still run. The stack and undo
     * flag are cleared only when the walk completes.
     */
    private void undoAllActionsInStack() {
        for (int i = actionsStack.size() - 1; i >= 0; i--) {
            try {
                LinkedAction action = actionsStack.get(i);

                if (action.mustRetryAction()) {
                    retryAction(action);

                    return;
                } else {
                    action.undoAction();
                }
            } catch (Throwable e) {
                Log.i("uMov", "Unexpected error while undo action: " + e.toString());
                e.printStackTrace();
            }
        }

        actionsStack.clear();
        mustPostUndoActions = false;
    }

    /**
     * Swaps in a fresh result before reading the old one, so callbacks run later start clean. It
     * then applies the requested effects in a fixed order: undo flag, intent, stack clear,
     * message, list, finish flag, sync. Finally it returns the next action. It is synchronized
     * because both the chain loop and dialog callbacks call it.
     */
    synchronized LinkedAction checkActionResult(LinkedAction action) {
        LinkedAction nextActionToExecute = null;

        ActionResult actionResult = action.getResult();

        action.setResult(new ActionResult());

        if (actionResult.mustUndo())
            mustPostUndoActions = true;

        // The processing dialog is dismissed before the activity starts; the request code is only
        // used by the for-result form.
        if (actionResult.getIntent() != null) {
            safetyAsyncExecution.dismissProcessingDialogBeforeShowActivity();

            if (actionResult.isStartActivityForResult())
                activity.startActivityForResult(actionResult.getIntent(), actionResult.getRequestCode());
            else
                activity.startActivity(actionResult.getIntent());
        }

        // After a clear, a later undo in this chain reaches only the actions stacked after this
        // point.
        if (actionResult.mustClearActionStack())
            actionsStack.clear();

        if (actionResult.getMessage() != null)
            showMessage(actionResult.getMessage(), action);

        // Picks the adapter in this order: a simple-option RecyclerView adapter, then a
        // BaseAdapter, else the default list dialog. Only the default dialog ties the selection
        // back to this action.
        if (actionResult.getList() != null) {
            if (actionResult.getList().hasSimpleOptionAdapter()) {
                showListWithSimpleOptionAdapter(actionResult.getList());
            } else if (actionResult.getList().hasBaseAdapter()) {
                showListWithBaseAdapter(actionResult.getList());
            } else {
                showList(actionResult.getList(), action);
            }
        }

        if (actionResult.mustFinishActivity())
            mustPostFinishActivity = true;

        // The sync runs on the current thread before the next action is returned.
        if (actionResult.getSync() != null)
            actionResult.getSync().sync();

        nextActionToExecute = actionResult.getNextAction();

        return nextActionToExecute;
    }

    /**
     * Stops at the first constraint that fails and stores that constraint's converted result on
     * the action. With no constraints, the initial passing result stands. Example: X passes, Y
     * fails, Z never runs, and Y's result replaces the action's.
     */
    public boolean executeConstraints(LinkedAction action) {
        ActionConstraintResult actionConstraintResult = new ActionConstraintResult(true);

        for (ActionConstraint constraint : action.getConstraints()) {
            actionConstraintResult = constraint.validate(action);

            if (!actionConstraintResult.isValidated())
                break;
        }

        if (!actionConstraintResult.isValidated())
            action.setResult(actionConstraintResult.convertToActionResult(action));

        return actionConstraintResult.isValidated();
    }

    /**
     * Public entry point: the whole chain runs inside runSafety, with executeAsync passed on to
     * SafetyAsyncExecution.
     */
    public void execute(final LinkedAction action, boolean executeAsync) {
        runSafety(new Runnable() {
            @Override
            public void run() {
                executeOnCurrentThread(action);
            }
        }, action, executeAsync);
    }

    public ProcessingDialog getProcessingDialog() {
        return safetyAsyncExecution.getProcessingDialog();
    }

    public SafetyAsyncExecution getSafetyAsyncExecution() {
        return safetyAsyncExecution;
    }

    public boolean isShowingMessage() {
        return showingMessage;
    }

    /**
     * Used for callbacks. It runs the runnable against a fresh result, then either continues with
     * the next action it set or ends the chain through postExecution.
     */
    void runAndCheckResult(Runnable runnable, LinkedAction action) {
        initResultAndRun(runnable, action);

        LinkedAction actionToExecute = checkActionResult(action);

        if (actionToExecute != null)
            executeNextAction(actionToExecute);
        else
            postExecution();
    }

    /**
     * Same as runAndCheckResult, but scheduled through SafetyAsyncExecution.
     */
    void runAndCheckResultSafety(final Runnable runnable, final LinkedAction action, boolean executeAsync) {
        runSafetyAndAsync(new Runnable() {
            @Override
            public void run() {
                runAndCheckResult(runnable, action);
            }
        }, action, executeAsync);
    }

    /**
     * Unlike runAndCheckResultSafety, this does not check the result; execute relies on
     * executeAction's loop to check each result.
     */
    void runSafety(final Runnable runnable, final LinkedAction action, boolean executeAsync) {
        runSafetyAndAsync(new Runnable() {
            @Override
            public void run() {
                initResultAndRun(runnable, action);
            }
        }, action, executeAsync);
    }

    public void setShowingMessage(boolean showingMessage) {
        this.showingMessage = showingMessage;
    }

    /**
     * Marks a message as showing before the dialog appears, so the chain's postExecution waits.
     * The two buttons call the dismissal runnable with true or false.
     */
    protected void showConfirmationMessage(final ActionMessage actionMessage, final LinkedAction action) {
        setShowingMessage(true);

        final Runnable positiveRunnable = createRunnableForMessageDismissed(true, actionMessage, action);
        final Runnable negativeRunnable = createRunnableForMessageDismissed(false, actionMessage, action);

        // The confirmation-code dialog is built on the main looper and falls back to localized
        // yes/no labels when none are set. The other path passes the custom labels unchanged, with
        // or without a neutral button.
        if (actionMessage.isGenerateConfirmationCancelCode()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String yesButton = actionMessage.getCustomYesButton() != null ? actionMessage.getCustomYesButton() : LanguageService.getValue(activity, "general.yes");

                    String noButton = actionMessage.getCustomNoButton() != null ? actionMessage.getCustomNoButton() : LanguageService.getValue(activity, "general.no");

                    MessageDialogWithEditText messageDialog = new MessageDialogWithEditText(activity, actionMessage.getText(), MessageDialogWithEditText.BUTTONS_MODE_YES_NO, yesButton, noButton, MessageDialogWithEditText.CANCEL_ACTIVITY_TASK_CONFIRMATION_CODE_MODE);
                    messageDialog.setPositiveCallback(positiveRunnable);
                    messageDialog.setNegativeCallback(negativeRunnable);
                    messageDialog.show();
                }
            });
        } else {
            if (actionMessage.getCustomNeutralButton() != null) {
                MaterialDesignShowMessageService.getInstance().showConfirmationMessage(activity,
                        actionMessage.getTitle(), actionMessage.getText(),
                        actionMessage.getCustomYesButton(), actionMessage.getCustomNoButton(),
                        positiveRunnable, negativeRunnable, actionMessage.getCustomNeutralButton());
            } else {
                MaterialDesignShowMessageService.getInstance().showConfirmationMessage(activity,
                        actionMessage.getTitle(), actionMessage.getText(),
                        actionMessage.getCustomYesButton(), actionMessage.getCustomNoButton(),
                        positiveRunnable, negativeRunnable);
            }
        }
    }

    /**
     * An empty list shows nothing. A single item is picked automatically through runAndCheckResult
     * unless the list asks to show it anyway. Example: one option with
     * isShowListWithHasOnlyOneItem false skips the dialog. Otherwise the dialog is posted to the
     * UI thread.
     */
    protected void showList(final ActionList actionList, final LinkedAction action) {
        if (!actionList.getList().isEmpty()) {
            if ((actionList.getList().size() == 1) && (!actionList.isShowListWithHasOnlyOneItem())) {
                runAndCheckResult(new Runnable() {
                    @Override
                    public void run() {
                        actionList.getCallback().onSelectItem(actionList.getList().get(0));
                    }
                }, action);

                return;
            }

            activity.runOnUiThread(new ListDialogRunnable(this, actionList, action));
        }
    }

    /**
     * Shows a dialog around the list's own BaseAdapter, which handles selection itself and is
     * given the dialog when it implements ActionListBaseAdapterInterface. An empty adapter shows
     * nothing.
     */
    protected void showListWithBaseAdapter(final ActionList actionList) {
        if (!actionList.getBaseAdapter().isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialogContainer = new Dialog(activity);
                    dialogContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LayoutInflater inflater = activity.getLayoutInflater();

                    View dialogView = inflater.inflate(R.layout.layout_alert_dialog_list_new, null);

                    TextView textViewTitle = dialogView.findViewById(R.id.layoutAlertDialogListTextViewTitle);
                    textViewTitle.setTextColor(new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor());
                    textViewTitle.setText(actionList.getTitle());

                    ListView listView = dialogView.findViewById(R.id.layoutAlertDialogList_listView_list);

                    BaseAdapter baseAdapter = actionList.getBaseAdapter();

                    if (baseAdapter instanceof ActionListBaseAdapterInterface)
                        ((ActionListBaseAdapterInterface) baseAdapter).setDialogContainer(dialogContainer);

                    listView.setAdapter(baseAdapter);

                    dialogContainer.setContentView(dialogView);

                    dialogContainer.setCancelable(actionList.isCancelable());

                    dialogContainer.show();
                }
            });
        }
    }

    /**
     * Same pattern as the BaseAdapter dialog but with a RecyclerView; the adapter receives the
     * dialog before it is shown and nothing appears when it has no items.
     */
    protected void showListWithSimpleOptionAdapter(final ActionList actionList) {
        if (actionList.getSimpleOptionAdapter().getItemCount() > 0 ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialogContainer = new Dialog(activity);
                    dialogContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    actionList.getSimpleOptionAdapter().setDialog(dialogContainer);

                    LayoutInflater inflater = activity.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.simple_option_layout_container, null);

                    TextView textViewTitle = dialogView.findViewById(R.id.title);
                    textViewTitle.setTextColor(new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor());
                    textViewTitle.setText(actionList.getTitle());

                    RecyclerView listView = dialogView.findViewById(R.id.simpleOptionRecyclerView);
                    listView.setLayoutManager(new LinearLayoutManager(activity));
                    listView.setAdapter(actionList.getSimpleOptionAdapter());

                    dialogContainer.setContentView(dialogView);
                    dialogContainer.setCancelable(actionList.isCancelable());
                    dialogContainer.show();
                }
            });
        }
    }

    /**
     * Dispatches on message type; a type outside these three shows nothing.
     */
    protected void showMessage(ActionMessage actionMessage, LinkedAction action) {
        switch(actionMessage.getMessageType()) {
            case SIMPLE:
                showSimpleMessage(actionMessage, action);
                break;

            case CONFIRMATION:
                showConfirmationMessage(actionMessage, action);
                break;

            case TOAST:
                showToastMessage(actionMessage, action);
                break;
        }
    }

    /**
     * Blue-green mode builds a custom dialog on the main looper with a localized OK label as
     * default; otherwise the Material service shows the message. Either way the dismissal runnable
     * is built with true.
     */
    protected void showSimpleMessage(final ActionMessage actionMessage, final LinkedAction action) {
        setShowingMessage(true);

        if(actionMessage.isShowBlueGreenModeDialog())
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final String OkButton = actionMessage.getCustomYesButton() != null ? actionMessage.getCustomYesButton() : LanguageService.getValue(activity, "general.ok");

                    MessageDialogWithEditText mMessageDialogWithEditText = new MessageDialogWithEditText(activity, actionMessage.getText(), MessageDialogWithEditText.BUTTONS_MODE_OK, OkButton, "", MessageDialogWithEditText.BLUE_GREEN_MODE);
                    mMessageDialogWithEditText.setPositiveCallback(createRunnableForMessageDismissed(true, actionMessage, action));
                    mMessageDialogWithEditText.setCancelable(actionMessage.isCancelable());
                    mMessageDialogWithEditText.show();
                }
            });
        else
            MaterialDesignShowMessageService.getInstance().showSimpleMessage(activity, actionMessage.getTitle(), actionMessage.getText(),
                    createRunnableForMessageDismissed(true, actionMessage, action), actionMessage.isCancelable(), actionMessage.getMessageTextViewClickListener());
    }

    /**
     * Unlike the dialogs, a toast does not set showingMessage, and its callback runs at once with
     * true, before the toast is posted to the main looper.
     */
    protected void showToastMessage(final ActionMessage actionMessage, LinkedAction action) {
        if (actionMessage.getCallback() != null)
            actionMessage.getCallback().onMessageDismissed(true);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, actionMessage.getText(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
