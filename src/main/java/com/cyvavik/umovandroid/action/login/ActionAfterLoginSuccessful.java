/*
 * Completes a successful login: it records the success through the login service and enqueues work
 * on the job intent service. It then creates a single record in the execution-manager storable
 * service and runs the event manager with an after-login event built on this object. doActionFlow
 * reads the change-password intent that doAction stores, so doAction has to run first. With no
 * intent, the chain continues to the task list; otherwise the intent is placed on the result.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.androidservice.TaskExceededExecutionJobIntentService;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterLogin;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.TaskExecutionManagerStorableService;

public class ActionAfterLoginSuccessful extends LinkedAction implements EcaFlowBehavior {

	private final Agent agent;
	private final boolean loginOnline;
	private final LoginService loginService;
	private final Login login;
	/**
	 * Filled in doAction and read in doActionFlow; null there selects the task list instead of an
	 * intent.
	 */
	private Intent intent;

	public ActionAfterLoginSuccessful(Activity activity, Agent agent, boolean loginOnline, Login login) {
		super(activity);
		this.agent = agent;
		this.loginOnline = loginOnline;
		this.login = login;
		this.loginService = new LoginService(getContext());
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {
		// The flag is passed negated, so a login made online (loginOnline true) reaches the login
		// service as false.
		loginService.onLoginSuccess(this.agent, this.login, !this.loginOnline);
		// Fetched after the success is recorded and kept in a field, because the later flow
		// callback decides between this intent and the task list.
		this.intent = this.loginService.getChangePasswordIntent();

		TaskExceededExecutionJobIntentService.enqueueWork(UMovApplication.getInstance());

		TaskExecutionManagerStorableService taskExecutionManagerStorableService = new TaskExecutionManagerStorableService(getContext());
		taskExecutionManagerStorableService.createSingleRecord();

		new EcaManager(getActivity()).run(new EcaPlatformEventAfterLogin(this), getActivity());
	}

	@Override
	public void doActionFlow(Result result, boolean ecaWasExecuted) {

		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				// The outer-class qualifier reaches the field filled in doAction; null means there
				// is no change-password intent to open.
				if (ActionAfterLoginSuccessful.this.intent == null) {
					getResult().setNextAction(new ActionShowTasks(getActivity()));
				} else {
					getResult().setIntent(intent);
				}
			}
		});
	}

	public Context getContext() {
		return getActivity();
	}

    @Override
    public LinkedAction getAction() {
        return this;
    }

    public void saveStateForRestore() {
	}



}
