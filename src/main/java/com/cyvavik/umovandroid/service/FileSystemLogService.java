/*
 * createLogFile builds one text entry from the activity historical's header values and its answers
 * still stored as ready to be sent, writes it as a UTF-8 file in a logs folder under the
 * multimedia root path, and then trims that folder by modification time. Because the answers are
 * read from FieldHistoricalReadyToBeSentService, a log written after those rows are deleted lists
 * no answers.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps on the device's storage a text log of each finalized activity (when the system
 * parameters ask for it): the task, the activity, its start and end, and every answer. Only the
 * newest logs are kept, as many as the system log limit.
 */
public class FileSystemLogService extends Service {

	private static final String LOG_DIRECTORY = "logs";

	public FileSystemLogService(Context context) {
		super(context);
	}

	/**
	 * Creates the folder on first use so the file written into it has a parent.
	 */
	private File getLogDirectory() {
		File directory = new File(new MultimediaLinksService(getContext()).getRootPath(), LOG_DIRECTORY);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}

	public File createLogFile(ActivityHistorical activityHistorical) throws IOException {
		File directory = getLogDirectory();
		// The name is the current time in milliseconds, an underscore and the activity identifier,
		// so two logs of the same activity get different names.
		File logFile = new File(directory, System.currentTimeMillis() + "_" + activityHistorical.getIdentifier() + ".txt");

		StringBuilder log = new StringBuilder();
		log.append("Tarefa: ").append(activityHistorical.getTaskId()).append('\n');
		log.append("Local: ").append(activityHistorical.getLocationDescription()).append('\n');
		log.append("Atividade: ").append(activityHistorical.getActivityTaskDescription()).append('\n');
		log.append("Início: ").append(activityHistorical.getDateAndTimeStart()).append('\n');
		log.append("Fim: ").append(activityHistorical.getDateAndTimeFinish()).append('\n');
		for (FieldHistorical fieldHistorical : new FieldHistoricalReadyToBeSentService(getContext()).retrieveByActivityHistorical(activityHistorical.getId()).getQueryResult()) {
			log.append(fieldHistorical.getSectionDescription()).append(" | ")
					.append(fieldHistorical.getItemDescription()).append(" | ")
					.append(fieldHistorical.getFieldDescription()).append(": ")
					.append(fieldHistorical.getValue()).append('\n');
		}

		// The finally block closes the writer even when the write throws; the IOException then
		// reaches the caller and the pruning below does not run.
		Writer writer = new OutputStreamWriter(new FileOutputStream(logFile), Charset.forName("UTF-8"));
		try {
			writer.write(log.toString());
		} finally {
			writer.close();
		}

		deleteOldestLogs(directory);
		return logFile;
	}

	private void deleteOldestLogs(File directory) {
		SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();
		// Without system parameters, or with a limit of zero or less, the early return below keeps
		// every log.
		int limit = systemParameters != null ? systemParameters.getSystemLogLimit() : 0;
		File[] logs = directory.listFiles();
		if (limit <= 0 || logs == null || logs.length <= limit) {
			return;
		}
		// Sorted oldest first, so the loop deletes the first length minus limit files; with 12
		// files and a limit of 10, the two oldest go. The count includes the file just written and
		// anything else in the folder.
		Arrays.sort(logs, new Comparator<File>() {
			@Override
			public int compare(File first, File second) {
				return Long.compare(first.lastModified(), second.lastModified());
			}
		});
		for (int i = 0; i < logs.length - limit; i++) {
			logs[i].delete();
		}
	}
}
