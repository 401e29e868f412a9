/*
 * Base class for chainable actions. Subclasses implement doAction and report what should happen
 * next by filling the shared ActionResult: next action, message, intent or finishing the activity.
 * An ActionExecuter runs the action, either asynchronously with an optional lock override or on
 * the calling thread, and owns the processing dialog. The class is also a View.OnClickListener, so
 * an instance can be attached to a view and runs on click.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.constraint.ActionConstraint;
import com.cyvavik.umovandroid.view.ProcessingDialog;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

import java.util.ArrayList;
import java.util.List;

public abstract class LinkedAction implements View.OnClickListener {
    private final boolean showProcessingDialog;
    private final List<ActionConstraint> constraints = new ArrayList<>();
    private Activity activity;
    private Bundle bundle;
    /**
     * Subclasses write into this result during doAction; setResult replaces the whole object.
     */
    private ActionResult result = new ActionResult();
    private ActionExecuter actionExecuter;

    public LinkedAction(Activity activity) {
        this(activity, null, true);
    }

    public LinkedAction(Activity activity, boolean showProcessingDialog) {
        this(activity, null, showProcessingDialog);
    }

    public LinkedAction(Activity activity, Bundle bundle, boolean showProcessingDialog) {
        this.activity = activity;
        this.bundle = bundle;
        this.showProcessingDialog = showProcessingDialog;
        // Created here so getProcessingDialog and runAndCheckResult work even before execute is
        // called.
        actionExecuter = new ActionExecuter(activity);
    }

    public void addConstraint(ActionConstraint constraint) {
        constraints.add(constraint);
    }

    public abstract void doAction();

    public void execute() {
        execute(false);
    }

    /**
     * Each call replaces the executer with a new one, so getActionExecuter returns the one used by
     * the latest run.
     */
    public void execute(boolean mustIgnoreLock) {
        actionExecuter = new ActionExecuter(getActivity());
        actionExecuter.execute(this, mustIgnoreLock);
    }

    public void executeOnCurrentThread() {
        actionExecuter = new ActionExecuter(getActivity());
        actionExecuter.executeOnCurrentThread(this);
    }

    public ActionExecuter getActionExecuter() {
        return actionExecuter;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Created lazily, so subclasses never get null even when constructed without a bundle.
     */
    protected Bundle getBundle() {
        if (bundle == null)
            bundle = new Bundle();
        return bundle;
    }

    public List<ActionConstraint> getConstraints() {
        return constraints;
    }

    public ProcessingDialog getProcessingDialog() {
        return actionExecuter.getProcessingDialog();
    }

    public ActionResult getResult() {
        return result;
    }

    public UMovApplication getUMovApplication() {
        // Works only when the activity is a TTActivityBase; any other Activity makes the cast
        // throw ClassCastException.
        return ((TTActivityBase) getActivity()).getUMovApplication();
    }

    /**
     * Defaults to false; subclasses override it to request a retry.
     */
    public boolean mustRetryAction() {
        return false;
    }

    public boolean mustShowProcessingDialog() {
        return showProcessingDialog;
    }

    @Override
    public void onClick(View v) {
        execute();
    }

    /**
     * SafetyAsyncExecution calls this hook on its worker thread after the dialog is dismissed and
     * before the activity is finished.
     */
    public void onActionFinishAfterRunOnBackgroundThread() {

    }

    protected void runAndCheckResult(Runnable runnable) {
        actionExecuter.runAndCheckResult(runnable, this);
    }

    protected void runAndCheckResultSafety(Runnable runnable) {
        actionExecuter.runAndCheckResultSafety(runnable, this, false);
    }

    public void setActionExecuter(ActionExecuter actionExecuter) {
        this.actionExecuter = actionExecuter;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setProcessingDialogMode(byte mode) {
        // The dialog exists only when this action shows one, from the start of execution until it
        // is dismissed.
        getActionExecuter().getSafetyAsyncExecution().getProcessingDialog().setMode(mode);
    }

    public void setResult(ActionResult result) {
        this.result = result;
    }

    public abstract void saveStateForRestore();

    public void showEcaMessage(String message) {
    	// The message has a null title, and showMessage gets no callback.
    	ActionMessage actionMessage = new ActionMessage(null, message);
        actionExecuter.showMessage(actionMessage, null);
    }

    public abstract void undoAction();

    public void retryAction() {

    }
}
