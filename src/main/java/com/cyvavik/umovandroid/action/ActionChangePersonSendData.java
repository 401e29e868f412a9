/*
 * Supplies the listener for an ActionSync and, when the sync reports its end, picks what happens
 * next. A successful sync whose status is OK, or an invalid login reported from inside the
 * application, leads to an ActionActivityLoginChangePerson that either only logs off or switches
 * to the stored workspace, user and password. Any other outcome sets a translated message and
 * chains nothing.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.SyncListener;

public class ActionChangePersonSendData extends ActionSync {

    private static final long serialVersionUID = 1L;
    private final String workspace;
    private final String user;
    private final String password;
    /**
     * Chooses the branch in onSyncEnd: true builds a logoff-only change, false passes the stored
     * credentials on.
     */
    private final boolean onlyLogoff;

    public ActionChangePersonSendData(Activity activity, String workspace, String user, String password, boolean onlyLogoff) {
        super(activity, false, 21, false);
        this.workspace = workspace;
        this.user = user;
        this.password = password;
        this.onlyLogoff = onlyLogoff;
    }

    @Override
    protected SyncListener getSyncListener() {
        // A new listener is built on each call; it supplies no online query and no action
        // behavior, and onSyncBegin does nothing.
        return new SyncListener() {

            @Override
            public String getDataOnlineQuery() {
                return null;
            }

            @Override
            public ActionBehavior getActionBehavior() {
                return null;
            }

            @Override
            public void onSyncBegin() {
            }

            @Override
            public void onSyncEnd(final boolean success, final SyncResult syncResult,
                                  final boolean isMaintenanceOnly) {

                runAndCheckResult(new Runnable() {
                    @Override
                    public void run() {
                        // A true success flag alone is not enough; the status must also be OK or
                        // an invalid login from inside the application, and both of those proceed
                        // the same way.
                        if (success && (syncResult.isStatusOk() || syncResult.isInvalidLoginFromInsideApplication())) {
                            if (onlyLogoff) {
                                // logoff only
                                ActionActivityLoginChangePerson actionChangePerson = new ActionActivityLoginChangePerson(getActivity(), false);
                                // Only the invalid-login case forces data deletion on the logoff;
                                // an OK status logs off without it.
                                if (syncResult.isInvalidLoginFromInsideApplication()) {
                                    actionChangePerson.setMustForceDeleteData(true);
                                }
                                getResult().setNextAction(actionChangePerson);
                            } else {
                                // change person
                                getResult().setNextAction(new ActionActivityLoginChangePerson(getActivity(), false,
                                        workspace, user, password, false));
                            }
                        } else {
                            // A failed sync or any other status ends with this message and no next
                            // action.
                            getResult().setMessage(LanguageService.getValue(getActivity(), "translateresponse.0"));
                        }
                    }
                });
            }
        };

    }
}
