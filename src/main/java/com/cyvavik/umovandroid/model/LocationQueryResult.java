/*
 * Carries one location search result: id, description, address, observation, details, start and
 * end dates and a list of task-field filters. As a Listable it uses a fixed task icon taken from
 * its drawable resource id, and toString gives the description formatted for display.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.reatop.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LocationQueryResult implements Serializable, Listable {

	private static final long serialVersionUID = 1L;

	private long locationId;
	private String description;
	private String locationAddress;
	private String observation;
	private String locationDetails;
	private Date startDate;
	private Date endDate;
	/**
	 * The setter stores and the getter returns the same list reference, so changes made through
	 * either side are shared.
	 */
	private List<TaskField> filters;

	public String getDescription() {
		return description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public List<TaskField> getFilters() {
		return filters;
	}

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getLocationDetails() {
        return locationDetails;
    }

    public long getLocationId() {
		return locationId;
	}

	public String getObservation() {
		return observation;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setFilters(List<TaskField> filters) {
		this.filters = filters;
	}

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setLocationDetails(String locationDetails) {
        this.locationDetails = locationDetails;
    }

    public void setLocationId(long id) {
		this.locationId = id;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Turns each '#' in the description into a line break, so "Shop#Main Street" prints on two
	 * lines. description has no default, so it must be set first or this throws
	 * NullPointerException.
	 */
	@Override
	public String toString() {
		return getDescription().replace('#', '\n');
	}

	@Override
	public boolean mustLoadIconByRecordOnAlertDialogList() {
		return false;
	}

	@Override
	public int getDrawableResourceId() {
		return R.drawable.icon_task;
	}

    @Override
    public String getUrlIconDownloadForAlertDialogList() {
        return null;
    }

    /**
     * True, unlike the new-task query, so the icon comes from getDrawableResourceId, which matches
     * the null download URL above.
     */
    @Override
	public boolean mustReturnIconThroughGetDrawableResourceId() {
		return true;
	}

}
