package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvavik.umovandroid.util.AppRuntime;

/**
 * Return of the web router page, through the app's own address: the routing choices the page
 * sends back (route type, transport type, origin and destination) are kept for the next routing,
 * and the task list opens with the routed tasks.
 */
public class ActionProcessWebRouterResult extends LinkedAction {

	private final String parameter;

	public ActionProcessWebRouterResult(Activity activity, String parameter) {
		super(activity, true);
		this.parameter = parameter;
	}

	private Integer getIntQueryParameter(Uri uri, String name) {
		String value = uri.getQueryParameter(name);
		// An absent or empty parameter gives null. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		return TextUtils.isEmpty(value) ? null : Integer.valueOf(value);
	}

	private void keepRoutingChoices() {
		// getQueryParameter needs a hierarchical address. For example, "...?routeType=1&origin=2"
		// stores route type 1 and origin 2, and leaves transport and destination as they were.
		Uri uri = Uri.parse(parameter);
		AppRuntime appRuntime = new AppRuntime(getActivity());

		// Each choice is updated on its own, so a return that carries only some of them keeps the
		// rest from the previous routing.
		Integer routeType = getIntQueryParameter(uri, "routeType");
		if (routeType != null)
			appRuntime.setWebRouterRouteType(routeType);

		Integer transportType = getIntQueryParameter(uri, "transportType");
		if (transportType != null)
			appRuntime.setWebRouterTransportType(transportType);

		Integer origin = getIntQueryParameter(uri, "origin");
		if (origin != null)
			appRuntime.setWebRouterOrigin(origin);

		Integer destination = getIntQueryParameter(uri, "destination");
		if (destination != null)
			appRuntime.setWebRouterDestination(destination);
	}

	@Override
	public void doAction() {
		keepRoutingChoices();

		// The routing filters were set by the router screen before this action, so the task list
		// shows only the routed tasks.
		getResult().setFinishActivity(true);
		getResult().setNextAction(new ActionShowTasks(getActivity(), true));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
