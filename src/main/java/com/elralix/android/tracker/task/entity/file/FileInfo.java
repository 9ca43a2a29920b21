/*
 * Holds the metadata of one file attached to a task: id, download and preview URLs, created and
 * uploaded times, name, size, MIME type, file type, state and an optional link to a form field.
 * Id, name, size and type sit behind accessors that implement BasicFileInfo; the other fields are
 * public and are read and written directly. toString nests the Preview and Bindings strings to
 * give one readable dump.
 */
package com.elralix.android.tracker.task.entity.file;

import app.core.AlarmTime;

import java.util.List;

public class FileInfo implements BasicFileInfo {
	/**
	 * Links the file to a form. formField is null when the file is bound to no form field, and
	 * toString then prints form=null.
	 */
	public static class Bindings {
		/**
		 * Names the form id and field id the file belongs to, and whether that binding is marked
		 * submitted.
		 */
		public static class FormBinding {
			public int formId;
			public String fieldId;
			public boolean submitted;

			@Override
			public String toString() {
				return "FormBinding{" +
						"formId=" + formId +
						", fieldId='" + fieldId + '\'' +
						", submitted=" + submitted +
						'}';
			}
		}
		public FormBinding formField;

		@Override
		public String toString() {
			return "Bindings{" +
					"form=" + formField +
					'}';
		}
	}

	/**
	 * One preview of the file, reachable by its own download URL.
	 */
	public static class Preview {
		public String downloadUrl;

		@Override
		public String toString() {
			return "Preview{" +
					"downloadUrl='" + downloadUrl + '\'' +
					'}';
		}
	}

	private long id;
	public String downloadUrl;
	public List<Preview> previews;
	public AlarmTime created;
	public AlarmTime uploaded;
	private String name;
	private long size;
	public String mimeType;
	private FileType type;
	public FileState state;
	public Bindings bindings;

	@Override
	public String toString() {
		return "FileInfo{" +
				"id=" + id +
				", downloadUrl='" + downloadUrl + '\'' +
				", previews=" + previews +
				", created=" + created +
				", uploaded=" + uploaded +
				", name='" + name + '\'' +
				", size=" + size +
				", mimeType='" + mimeType + '\'' +
				", type=" + type +
				", state=" + state +
				", bindings=" + bindings +
				'}';
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public FileType getType() {
		return type;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setType(FileType type) {
		this.type = type;
	}

	public void setId(long id) {
		this.id = id;
	}
}
