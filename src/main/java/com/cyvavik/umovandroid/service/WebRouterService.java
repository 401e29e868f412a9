package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zenromex.auth.client.model.LoginResponse;

/**
 * The web router: which of the agent's tasks go to the routing page, and the data it is opened
 * with.
 */
public class WebRouterService extends Service {

	public WebRouterService(Context context) {
		super(context);
	}

	/**
	 * The code the web router takes as authorization, or null when the auth server refuses it.
	 */
	public String getAuthorizationCodeForWebRouterModule() {
		String agentToken = new AgentService(getContext()).getCurrentAgent().getToken();
		LoginResponse loginResponse = new AuthService(getContext()).getAuthorizationCodeForWebRouterModule(agentToken);
		// A null response and a refused one both give null, so the caller cannot tell them apart.
		return loginResponse != null && loginResponse.isSuccess() ? loginResponse.getAuthorizationCode() : null;
	}

	/**
	 * With routing by radius, only the tasks within the radius of the agent's position
	 * ("latitude,longitude") are routed; with routing until the current date, only those due by
	 * now. The tasks left out are marked as not routed.
	 */
	public List<WebRouterSchedule> filterList(String localInit, List<WebRouterSchedule> webRouterSchedules) {
		SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();
		List<WebRouterSchedule> tasksToRoute = new ArrayList<WebRouterSchedule>();
		List<Long> tasksNotRouted = new ArrayList<Long>();

		double[] agentPosition = parseGeoposition(localInit);
		// With radius routing on but a localInit that cannot be parsed, neither filter applies and
		// every task is routed.
		boolean byRadius = systemParameters.isShouldDoRoutingWithRadius() && agentPosition != null;
		// The date rule applies only when radius routing is off in the parameters.
		boolean untilCurrentDate = !systemParameters.isShouldDoRoutingWithRadius() && systemParameters.isRoutingFormTypeIsUntilCurrentDate();
		Date now = new Date();
		DateFormatter dateFormatter = new DateFormatter();

		for (WebRouterSchedule schedule : webRouterSchedules) {
			boolean route = true;
			if (byRadius) {
				double[] localPosition = schedule.getServicelocal() != null ? parseGeoposition(schedule.getServicelocal().getGeoposition()) : null;
				// Under radius routing, a task whose location has no parsable position is left
				// out.
				if (localPosition == null) {
					route = false;
				} else {
					float[] distance = new float[1];
					Location.distanceBetween(agentPosition[0], agentPosition[1], localPosition[0], localPosition[1], distance);
					// The radius is in kilometres and distanceBetween gives metres: a radius of
					// 2.5 allows up to 2500 m.
					route = distance[0] <= systemParameters.getRadiusKmForRouting() * 1000f;
				}
			} else if (untilCurrentDate && !TextUtils.isEmpty(schedule.getStartDateAndTime())) {
				Date start = dateFormatter.convertStringInternalFormatToDateAndTime(schedule.getStartDateAndTime());
				// A start date that cannot be parsed keeps the task routed, and so does a start
				// exactly at now; an empty start date never reaches here.
				route = start == null || !start.after(now);
			}

			if (route) {
				tasksToRoute.add(schedule);
			} else {
				tasksNotRouted.add(schedule.getId());
			}
		}

		// Runs on every call, also when no task was left out.
		new TaskService(getContext()).markTasksAsNotRoutingByRadiusOrCurrentDate(tasksNotRouted);
		return tasksToRoute;
	}

	/**
	 * "latitude,longitude" as two numbers, or null when it is not such a text.
	 */
	private static double[] parseGeoposition(String geoposition) {
		if (TextUtils.isEmpty(geoposition)) {
			return null;
		}
		// "12.5, -48.1" gives {12.5, -48.1} after trimming; "12.5" or "1,2,3" give null.
		String[] parts = geoposition.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The routing page's parameters: the agent's starting position and the tasks to route.
	 */
	public String serializeWebRouterDataToJson(List<WebRouterSchedule> webRouterSchedules, String localInit) {
		// The LinkedHashMap keeps "localInit" ahead of "schedules" in the JSON.
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("localInit", localInit);
		data.put("schedules", webRouterSchedules);
		return new Gson().toJson(data);
	}
}
