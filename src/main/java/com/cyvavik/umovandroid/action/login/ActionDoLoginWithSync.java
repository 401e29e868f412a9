/*
 * Logs in by running a foreground sync with a header built from the current agent's token, then
 * turns the sync outcome into the next step. A successful sync with an OK status leads to the
 * post-login action with its sync flag true; a failed sync or a non-OK status marks the result for
 * undo. When the sync reports a changed device, the user is asked to confirm. Confirming repeats
 * this action with a copy of the login that skips device validation, and declining releases the
 * agent.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionDoLoginWithSync extends LinkedAction {

	private final Login login;

   public ActionDoLoginWithSync(Activity activity,Login login) {
		super(activity);
		this.login = login;
	}
	
	@Override
	public void doAction() {
	   SyncHeaderService headerService = new SyncHeaderService(getActivity());
      String token = new AgentService(getActivity()).getCurrentAgent().getToken();

      SyncHeader header = headerService.createHeader(0, token, true);
				
		
		// Device validation follows the Login, so the retry built after confirmation sends a
		// header with validation turned off.
		header.setMustValidateDeviceId(login.mustValidateDevice());
      new ForegroundSyncController(getActivity(), getProcessingDialog(), header, login.getSyncOptions(), new SyncListener() {
         @Override
         public void onSyncBegin() {}

         @Override
         public void onSyncEnd(final boolean success, final SyncResult syncResult, boolean hasUpdated) {
            // The result is filled only inside this callback, once sync() has reported its outcome
            // through the listener.
            runAndCheckResult(new Runnable() {
               @Override
               public void run() {
                  if (success) {
                     // This check comes before isStatusOk, so a successful sync that reports a
                     // changed device always asks for confirmation, whatever the status.
                     if (syncResult.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEVICE_CHANGED_DETECTED) {
                        String message = syncResult.getDeviceChangedStatus().getMessage();
                        getResult().setMessage(new ActionMessage(null, message, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
                              @Override
                              public void onMessageDismissed(boolean confirmed) {
                                 if (confirmed) {
                                    // A copy is used so the Login held by this action keeps its
                                    // own device-validation setting.
                                    Login loginWithoutDeviceValidation = login.createCopy();
                                    loginWithoutDeviceValidation.setValidateDevice(false);
                                    ActionDoLoginWithSync action = new ActionDoLoginWithSync(getActivity(),loginWithoutDeviceValidation);
                                    getResult().setNextAction(action);
                                 } else {
                                       AgentService agentService = new AgentService(getActivity());
                                       agentService.releaseAgent();
                                 }
                              }
                           }));

                     } else if (syncResult.isStatusOk()) {
                        AgentService agentService = new AgentService(getActivity());
                        Agent currentAgent = agentService.getCurrentAgent();
                        getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(),currentAgent,true,login));
                     } else {
                        getResult().setUndo(true);
                     }
                  } else {
                     getResult().setUndo(true);
                  }
               }
            });
         }

         // Both listener queries return null, so this sync supplies no action behavior and no
         // online data query.
         @Override
         public ActionBehavior getActionBehavior() {
            return null;
         }

         @Override
         public String getDataOnlineQuery() {
            return null;
         }
      }).sync();
	}


	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {}

}
