/*
 * Task record exchanged through the API mapper, with helpers for display in task lists. Plain
 * fields map directly through Jackson, while local field values, files and uploads are excluded
 * from that mapping and carried as JSON strings through setter and getter pairs. Those pairs use
 * the shared API mapper and wrap parse or write failures in IllegalArgumentException. distanceTo
 * and the two format methods turn the task's coordinates and time window into text for rows.
 * equals and hashCode cover every field, including the ones excluded from JSON mapping.
 */
package com.elralix.android.tracker.task.entity;

import app.core.AlarmTime;
import core.DateFormatter;
import app.core.DateFormats;
import app.core.Zone;
import app.core.JsonMappers;

import android.content.Context;
import android.location.Location;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.file.FilesHolder;
import com.elralix.android.tracker.task.entity.file.UploadsHolder;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class TaskEntry {
	public TaskType type;
	public Integer parentId;
	public Integer order;
	public String externalId;
	public String label;
	public String description;
	public TaskLocation location;
	public AlarmTime from;
	public AlarmTime to;
	/**
	 * Stays 0 when a deserialized record omits it; minArrivalDuration and minStayDuration below
	 * behave the same.
	 */
	public int maxDelay = 0;

	public AlarmTime arrivalDate;
	public int minArrivalDuration = 0;
	public int minStayDuration = 0;
	public Integer stayDuration;
	public TaskStatus status;
	public AlarmTime statusChangeDate;
	public Integer id;

	public String origin;
	public AlarmTime creationDate;
	public AlarmTime syncDate;

	public Form form;

	/**
	 * Excluded from Jackson mapping of the entry; filled from JSON text through
	 * setLocalFieldsJson.
	 */
	@JsonIgnore
	public LocalFieldValues localFields;

	/**
	 * Excluded from Jackson mapping; read and written as JSON text through setFilesJson and
	 * getFilesJson.
	 */
	@JsonIgnore
	public FilesHolder files;
	
	/**
	 * Starts as a fresh empty holder, and setUploadsJson also falls back to an empty holder, so a
	 * new or reloaded entry has uploads set.
	 */
	@JsonIgnore
	public UploadsHolder uploads = new UploadsHolder();
		
	public TaskEntry()  {
	}
	
	/**
	 * Shallow copy: the new entry shares the same location, time, form, files and uploads objects,
	 * so changes made to those objects through either entry show in both.
	 */
	public TaskEntry(TaskEntry other) {
		type = other.type;
	    id = other.id;
	    parentId = other.parentId;
	    order = other.order;
	    externalId = other.externalId;
	    label = other.label;
	    description = other.description;
	    location = other.location;
	    from = other.from;
	    to = other.to;
	    maxDelay = other.maxDelay;
	    arrivalDate = other.arrivalDate;
	    minArrivalDuration = other.minArrivalDuration;
	    minStayDuration = other.minStayDuration;
	    stayDuration = other.stayDuration;
	    status = other.status;
	    statusChangeDate = other.statusChangeDate;
	    origin = other.origin;
	    creationDate = other.creationDate;
	    syncDate = other.syncDate;
	    form = other.form;
	    files = other.files;
	    uploads = other.uploads;
	}

	/**
	 * A null source clears the form. Malformed JSON surfaces as an unchecked
	 * IllegalArgumentException wrapping the IOException, and form keeps its previous value because
	 * the assignment never happens.
	 */
	public void setFormJson(String source) {
		if (source == null) form = null;
		else try {
			form = JsonMappers.apiMapper.readValue(source, Form.class);
		} catch (IOException error) {
			throw new IllegalArgumentException(error);
		}
	}

	public String getFormJson() {
		String result;
		// A missing form is written as null, matching how setFormJson treats a null source.
		if (form == null) result = null;
		else try {
			result = JsonMappers.apiMapper.writeValueAsString(form);
		} catch (JsonProcessingException error) {
			throw new IllegalArgumentException(error);
		}
		return result;
	}

	/**
	 * Same contract as setFormJson: null clears localFields, malformed JSON throws
	 * IllegalArgumentException.
	 */
	public void setLocalFieldsJson(String source) {
		if (source == null) localFields = null;
		else try {
			localFields = JsonMappers.apiMapper.readValue(source, LocalFieldValues.class);
		} catch (IOException error) {
			throw new IllegalArgumentException(error);
		}
	}
	
	public void setFilesJson(String source) {
		if (source == null) files = null;
		else try {
			files = JsonMappers.apiMapper.readValue(source, FilesHolder.class);
		} catch (IOException error) {
			throw new IllegalArgumentException(error);
		}
	}
	
	public String getFilesJson() {
		String result;
		if (files == null) result = null;
		else try {
			result = JsonMappers.apiMapper.writeValueAsString(files);
		} catch (JsonProcessingException error) {
			throw new IllegalArgumentException(error);
		}
		return result;
	}

	public void setUploadsJson(String source) {
		// Unlike the other setters, both null and an empty string yield an empty holder instead of
		// null, keeping uploads set.
		if (source == null || source.isEmpty()) uploads = new UploadsHolder();
		else try {
			uploads = JsonMappers.apiMapper.readValue(source, UploadsHolder.class);
		} catch (IOException error) {
			throw new IllegalArgumentException(error);
		}
	}

	public float distanceTo(Location source) {
		// Wraps the task's coordinates in a Location so the platform's distance calculation can be
		// used; the result is in meters. Requires location to be set.
		Location taskLocation = new Location("");
		taskLocation.setLatitude(location.lat);
		taskLocation.setLongitude(location.lng);

		return source.distanceTo(taskLocation);
	}


	@Override
	public String toString() {
		return "TaskEntry{" +
				"type=" + type +
				", id=" + id +
				", parentId=" + parentId +
				", order=" + order +
				", externalId='" + externalId + '\'' +
				", label='" + label + '\'' +
				", description='" + description + '\'' +
				", location=" + location +
				", from=" + from +
				", to=" + to +
				", maxDelay=" + maxDelay +
				", arrivalDate=" + arrivalDate +
				", minArrivalDuration=" + minArrivalDuration +
				", minStayDuration=" + minStayDuration +
				", stayDuration=" + stayDuration +
				", status=" + status +
				", statusChangeDate=" + statusChangeDate +
				", origin='" + origin + '\'' +
				", creationDate=" + creationDate +
				", syncDate=" + syncDate +
				", form=" + form +
				", localFields=" + localFields +
				", files=" + files +
				", list=" + uploads +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		// Primitive fields are compared first, then each reference field with null-safe equality;
		// enum fields compare by identity.
		if (this == o) result = true;
		else if (o == null || getClass() != o.getClass()) result = false;
		else {
			TaskEntry taskEntry = (TaskEntry) o;
			if (maxDelay != taskEntry.maxDelay) result = false;
			else if (minArrivalDuration != taskEntry.minArrivalDuration) result = false;
			else if (minStayDuration != taskEntry.minStayDuration) result = false;
			else if (type != taskEntry.type) result = false;
			else if (id != null ? !id.equals(taskEntry.id) : taskEntry.id != null) result = false;
			else if (parentId != null ? !parentId.equals(taskEntry.parentId) : taskEntry.parentId != null) result = false;
			else if (order != null ? !order.equals(taskEntry.order) : taskEntry.order != null) result = false;
			else if (externalId != null ? !externalId.equals(taskEntry.externalId) : taskEntry.externalId != null) result = false;
			else if (label != null ? !label.equals(taskEntry.label) : taskEntry.label != null) result = false;
			else if (description != null ? !description.equals(taskEntry.description) : taskEntry.description != null) result = false;
			else if (location != null ? !location.equals(taskEntry.location) : taskEntry.location != null) result = false;
			else if (from != null ? !from.equals(taskEntry.from) : taskEntry.from != null) result = false;
			else if (to != null ? !to.equals(taskEntry.to) : taskEntry.to != null) result = false;
			else if (arrivalDate != null ? !arrivalDate.equals(taskEntry.arrivalDate) : taskEntry.arrivalDate != null)
				result = false;
			else if (stayDuration != null ? !stayDuration.equals(taskEntry.stayDuration) : taskEntry.stayDuration != null)
				result = false;
			else if (status != taskEntry.status) result = false;
			else if (statusChangeDate != null ? !statusChangeDate.equals(taskEntry.statusChangeDate) : taskEntry.statusChangeDate != null)
				result = false;
			else if (origin != null ? !origin.equals(taskEntry.origin) : taskEntry.origin != null) result = false;
			else if (creationDate != null ? !creationDate.equals(taskEntry.creationDate) : taskEntry.creationDate != null)
				result = false;
			else if (syncDate != null ? !syncDate.equals(taskEntry.syncDate) : taskEntry.syncDate != null)
				result = false;
			else if (form != null ? !form.equals(taskEntry.form) : taskEntry.form != null) result = false;
			else if (localFields != null ? !localFields.equals(taskEntry.localFields) : taskEntry.localFields != null)
				result = false;
			else if (files != null ? !files.equals(taskEntry.files) : taskEntry.files != null)
				result = false;
			else result = uploads.equals(taskEntry.uploads);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Combines the same fields equals compares with the usual multiply-by-31 scheme, so equal
		// entries hash alike; null fields contribute 0.
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
		result = 31 * result + (order != null ? order.hashCode() : 0);
		result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
		result = 31 * result + (label != null ? label.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (location != null ? location.hashCode() : 0);
		result = 31 * result + (from != null ? from.hashCode() : 0);
		result = 31 * result + (to != null ? to.hashCode() : 0);
		result = 31 * result + maxDelay;
		result = 31 * result + (arrivalDate != null ? arrivalDate.hashCode() : 0);
		result = 31 * result + minArrivalDuration;
		result = 31 * result + minStayDuration;
		result = 31 * result + (stayDuration != null ? stayDuration.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (statusChangeDate != null ? statusChangeDate.hashCode() : 0);
		result = 31 * result + (origin != null ? origin.hashCode() : 0);
		result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
		result = 31 * result + (syncDate != null ? syncDate.hashCode() : 0);
		result = 31 * result + (form != null ? form.hashCode() : 0);
		result = 31 * result + (localFields != null ? localFields.hashCode() : 0);
		result = 31 * result + (files != null ? files.hashCode() : 0);
		result = 31 * result + (uploads != null ? uploads.hashCode() : 0);
		return result;
	}

	public String formatPeriod(Context context) {
		DateFormatter formatter = DateFormats.dateTimeFormatter();
		
		AlarmTime fromDate = from;
		AlarmTime toDate = to;
		
		TimeZone deviceTimeZone = TimeZone.getDefault();
	    Zone zone;
	    
		// With the UTC-time setting on, times are printed in UTC after a shift; otherwise they are
		// printed in the device's own zone.
		if (TrackerApplication.getSettings().isUtcTime()) {
			zone = Zone.UTC;
			
			// Shift by the device offset so that the UTC rendering shows local wall time
			fromDate = fromDate.plusMillis(deviceTimeZone.getOffset(from.getMillis()));
			// Each endpoint uses the offset in force at its own instant. Example: on a device at
			// UTC+2, a from of 10:00 UTC gains 7,200,000 ms and is printed as 12:00. A period that
			// crosses a daylight-saving change can shift its two ends by different amounts.
			toDate = toDate.plusMillis(deviceTimeZone.getOffset(to.getMillis()));
		} else {
			zone = Zone.forTimeZone(deviceTimeZone);
		}

		return MessageFormat.format(
				"{0} - {1}", 
				formatter.format(fromDate.withZone(zone)),
				formatter.format(toDate.withZone(zone))
		);
	}
	
	public String formatDistance(Context context, Location actualLocation) {
		String result;
		// With no known location, the distance is shown as a question mark with the meters unit.
		if (actualLocation == null) {
			result = context.getString(R.string.meters_short, "?");
		} else {
			float distanceTo = distanceTo(actualLocation);
			// Above 1000 m the value is passed to the kilometer format as a float, e.g. 1500 m
			// becomes 1.5; exactly 1000 m stays in meters.
			if (distanceTo > 1000) result = String.format(context.getString(R.string.kilometers_short), distanceTo / 1000);
			else {
				// Below that, the distance is truncated, not rounded: 999.7 m shows as 999.
				int intDistanceTo = (int) distanceTo(actualLocation);
				result = context.getString(R.string.meters_short, String.valueOf(intDistanceTo));
			}
		}

		return result;
	}
	
	public List<FileInfo> filesForField(String field) {
		// A task without files yields an empty list rather than null.
		return files == null ? Collections.<FileInfo>emptyList() : files.forField(field);
	}

}
