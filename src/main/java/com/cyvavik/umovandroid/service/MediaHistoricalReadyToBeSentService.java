/*
 * Uploads stored media records to a sync servlet in chunks and keeps each record's progress so an
 * upload can resume. The base address comes from system parameters. Query strings carry the task,
 * activity, media id, identifier, type and file extension, with the agent login in front when a
 * feature toggle is on. synchronizePackage sends one chunk with its checksum to SalvarFoto.json
 * and, on success, advances the record's bytesSent and lastPackageSent. mountMedia calls
 * MontarFoto.json, and when the server answers with excludeImage the record is deleted; after
 * mounting, its file is deleted too. The class also remaps task ids and counts sendable records
 * through the DAO.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyvavik.umovandroid.dao.MediaHistoricalReadyToBeSentDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.MediaSyncResult;
import com.cyvavik.umovandroid.model.MediaSyncStatus;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.util.HTTPProtocol;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.List;

public class MediaHistoricalReadyToBeSentService extends CrudService<MediaHistorical> {

	private MediaHistoricalReadyToBeSentDAO mediaHistoricalDao;
	private PhoneParametersService phoneParametersService;
	private UMovUtils umovUtils;

	public MediaHistoricalReadyToBeSentService(Context context) {
		super(new MediaHistoricalReadyToBeSentDAO(context));
		// The cast matches the DAO instance passed to super on the line above.
		mediaHistoricalDao = (MediaHistoricalReadyToBeSentDAO)getDAO();
		phoneParametersService = new PhoneParametersService(getContext());
		umovUtils = new UMovUtils(getContext());
	}

	/**
	 * The login prefix goes first because it also writes the "?" (and, when on, the trailing "&")
	 * that separates the path from TAR_COD. Values are appended exactly as their getters return
	 * them.
	 */
	private void addCommomParameters(MediaHistorical media, StringBuilder url) {

		AgentService agentService = getServiceProvider().getService(AgentService.class);

		addLoginParameterWhenEnableFeatureToggle(agentService, url);

		url.append("TAR_COD=");
		url.append(media.getTaskId());

		url.append("&PES_COD=");
		url.append(media.getActivityId());

		url.append("&FOTO_COD=");
		url.append(media.getId());

		url.append("&IDENTIFICADOR=");
		url.append(media.getIdentifier());

		url.append("&IMAGE_BY_IMAGEFIELD=");
		url.append(media.isMediaByMediaField());
		
		url.append("&TIPO_MIDIA=");
		url.append(media.getMediaType());

		url.append("&EXTENSAO=");
		url.append(getFileExtension(media));

	}

	/**
	 * Toggle on gives "?AGE_LOGIN=agent1&" for an agent whose login is agent1; toggle off gives
	 * just "?".
	 */
	private void addLoginParameterWhenEnableFeatureToggle(AgentService agentService, StringBuilder url) {

		FeatureToggleService featureToggleService = getServiceProvider().getService(FeatureToggleService.class);

		if(featureToggleService.getFeatureToggle().isEnableSyncPhotoUsingLoginRoute()){

			url.append("?AGE_LOGIN=");
			url.append(agentService.getCurrentAgent().getLogin());
			url.append("&");
		}
		else{

			url.append("?");
		}
	}

	private String getParametersMakePhoto(MediaHistorical media) {
		StringBuilder url = new StringBuilder();
		addCommomParameters(media, url);
		return url.toString();
	}

	/**
	 * Adds the chunk's number, its size in bytes and its checksum after the common parameters.
	 */
	private String getParametersSendPhoto(MediaHistorical media, int packageNumber,
			int packageSize, long checksum) {
		StringBuilder url = new StringBuilder();
		addCommomParameters(media, url);
		url.append("&BLOCO_FOTO=");
		url.append(packageNumber);
		url.append("&TAMANHO_BLOCO=");
		url.append(packageSize);
		url.append("&CHECKSUM=");
		url.append(checksum);
		return url.toString();
	}

	/**
	 * Rebuilt on every call from the current system parameters, combining servlet URL,
	 * secure-connection flag, port and complement.
	 */
	private String getSyncAdress() {
		SystemParametersService uMovParameterService = getServiceProvider().getService(
				SystemParametersService.class);
		SystemParameters uMovParameters = uMovParameterService.getSystemParameters();

		HTTPProtocol httpProtocol = new HTTPProtocol(uMovParameters.getUrlServlet(),
				uMovParameters.isSecureConnection());

		return httpProtocol.getCompleteURLWithProtocol(uMovParameters.getServletPort(),
				uMovParameters.getServletComplement());
	}

	/**
	 * Counts the chunks still to send plus those already sent. With 2500 data bytes, bytesSent
	 * 1000 and packageSize 500: ceil(1500/500)=3, plus lastPackageSent 2 gives 5. With 1501
	 * remaining, ceil gives 4, so 6. packageSize must be positive.
	 */
	public int calculatePackagesCountToSendMedia(MediaHistorical media, int packageSize, byte[] data) {
		int imageSizeInBytes = data.length - media.getBytesSent();
		return (int) Math.ceil((double) imageSizeInBytes / packageSize) + media.getLastPackageSent();
	}

	/**
	 * Starts from an ok result and folds each DAO result into it through the two-argument
	 * DataResult constructor; an empty list returns the initial ok result.
	 */
	public DataResult<MediaHistorical> changeTaskIds(List<TaskIdChange> taskIdChanges) {
		DataResult<MediaHistorical> finalResult = new DataResult<MediaHistorical>(true, "", null);
		for (TaskIdChange taskIdChange : taskIdChanges) {
			DataResult<MediaHistorical> result = mediaHistoricalDao.replaceTaskIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
			finalResult = new DataResult<MediaHistorical>(finalResult, result);
		}
		return finalResult;
	}

	public MediaSyncStatus createMediaSyncStatus(int mediaIndex, int mediasCount, int packageNumber,
			int packagesCount, int maxPackageSize) {

		MediaSyncStatus mediaSyncToSend = new MediaSyncStatus();
		mediaSyncToSend.setCurrentMediaIndex(mediaIndex);
		mediaSyncToSend.setRemainingMediasCount(mediasCount);
		mediaSyncToSend.setPackageNumber(packageNumber);
		mediaSyncToSend.setTotalPackagesCount(packagesCount);
		mediaSyncToSend.setMaxPackageSize(maxPackageSize);
		mediaSyncToSend.setNetwork(phoneParametersService.getNetworkInterface());
		return mediaSyncToSend;
	}

	public String createSyncUrlToMountPhoto(MediaHistorical media) {
		String address = getSyncAdress() + "/MontarFoto.json" + getParametersMakePhoto(media);
		return address;
	}

	public String createSyncUrlToSendPackage(MediaHistorical media, int packageNumber,
			int packageSize, long checksum) {

		String syncAddress = getSyncAdress();
		StringBuilder address = new StringBuilder();
		address.append(syncAddress);
		address.append("/SalvarFoto.json");
		address.append(getParametersSendPhoto(media, packageNumber, packageSize, checksum));

		return address.toString();
	}

	/**
	 * Types 0, 1 and 3 map to fixed extensions. Type 2 takes the text after the last dot of the
	 * file path, so "doc.v2.pdf" gives "pdf". A type-2 path with no dot, or any other type, gives
	 * "".
	 */
	public String getFileExtension(MediaHistorical media){
		switch (media.getMediaType()) {

			case 0:

				return "jpg";

			case 1:

				return "mp3";

			case 3:


				return "mp4";

			case 2:

				String fileName = media.getFileNameWithPath();
				int index = fileName.lastIndexOf('.');
				if(index > -1) {

					return fileName.substring(index + 1, fileName.length());
				}

				return "";

			default:

				return "";
		}
	}

	public int getRecordsCountThatCanBeSent() {
		return mediaHistoricalDao.getRecordsCountThatCanBeSent();
	}

	/**
	 * Creates a fresh connector per call. The overload taking a connector lets callers supply
	 * their own.
	 */
	public MediaSyncResult mountMedia(MediaHistorical media) {

		HttpConnector uMovSenderConnector = new HttpConnector(getContext());

		return mountMedia(media, uMovSenderConnector);
	}

	public MediaSyncResult onMountMediaResult(HttpConnectorResult receivedData, MediaHistorical media){
		MediaSyncResult mediaSyncResult;

		if (receivedData.isSuccess()) {
			try {
				Gson gson = new Gson();
				mediaSyncResult = gson.fromJson(receivedData.getReceivedDataAsString(),
						MediaSyncResult.class);

				// excludeImage means the server wants the media removed: the record is deleted
				// first, and the file only if that delete succeeded.
				if (mediaSyncResult.getExcludeImage()) {

					DataResult<MediaHistorical> result = delete(media);
					if(result.isOk()){

						umovUtils.deleteFile(media.getFileNameWithPath());
					}
					else{

						// A failed record delete turns the server's result into a failure carrying
						// the DAO message.
						mediaSyncResult.setStatus(false);
						mediaSyncResult.setMessage(result.getMessage());
					}

				}
			} catch (JsonSyntaxException ex) {
				// A body that is not valid JSON becomes a failure that includes the raw response.
				mediaSyncResult = new MediaSyncResult();
				mediaSyncResult.setStatus(false);
				mediaSyncResult.setMessage("Media Sync returns an unknow response: " + receivedData.getReceivedDataAsString());
			}
		} else {
			// Transport failure keeps the connector's own message.
			mediaSyncResult = new MediaSyncResult();
			mediaSyncResult.setStatus(false);
			mediaSyncResult.setMessage(receivedData.getMessage());
		}

		Log.i("uMovMediaSync", mediaSyncResult.toString());

		return mediaSyncResult;
	}

	public MediaSyncResult onSyncPackageResult(HttpConnectorResult receivedData, MediaHistorical media,
			int packageNumber, byte[] packageData){
		MediaSyncResult mediaSyncResult;

		if (receivedData.isSuccess()) {
			try {
				Gson gson = new Gson();
				mediaSyncResult = gson.fromJson(receivedData.getReceivedDataAsString(),
						MediaSyncResult.class);

				if (mediaSyncResult.getExcludeImage()) {

					// Unlike onMountMediaResult, only the record is deleted here; the file is
					// kept.
					DataResult<MediaHistorical> result = delete(media);
					if(!result.isOk()){

						mediaSyncResult.setStatus(false);
						mediaSyncResult.setMessage("Error on exclude image: " + result.getMessage());
					}
				}

			} catch (JsonSyntaxException ex) {
				mediaSyncResult = new MediaSyncResult();
				mediaSyncResult.setStatus(false);
				mediaSyncResult.setMessage("Photo Sync returns an unknow response: " + receivedData.getReceivedDataAsString());
			}

		} else {
			mediaSyncResult = new MediaSyncResult();
			mediaSyncResult.setStatus(false);
			mediaSyncResult.setMessage(receivedData.getMessage());
		}

		// Progress advances only on success without exclusion, and it is saved so
		// calculatePackagesCountToSendMedia can resume. For example, bytesSent 1000 plus a
		// 500-byte chunk becomes 1500, and lastPackageSent becomes this packageNumber.
		if (mediaSyncResult.getStatus() && !mediaSyncResult.getExcludeImage()) {

			media.setBytesSent(media.getBytesSent() + packageData.length);
			media.setLastPackageSent(packageNumber);

			update(media);
		}

		Log.i("uMovMediaSync", mediaSyncResult.toString());

		return mediaSyncResult;
	}

	public DataResult<MediaHistorical> retrieveRecordsThatCanBeSent() {
		return mediaHistoricalDao.retrieveRecordsThatCanBeSent();
	}

	public MediaSyncResult synchronizePackage(MediaHistorical media, int packageNumber,
			byte[] packageData, long checksum) {

		HttpConnector uMovSenderConnector = new HttpConnector(getContext());

		return synchronizePackage(media, packageNumber, packageData, checksum, uMovSenderConnector);
	}

	public boolean thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(long activityHistoricalId){
		return mediaHistoricalDao.thereAreMediaHistoricalsReadyToBeSentByActivityHistorical(activityHistoricalId);
	}

	public MediaSyncResult mountMedia(MediaHistorical media, HttpConnector uMovSenderConnector){

		AgentService agentService = getServiceProvider().getService(AgentService.class);
		String token = agentService.getCurrentAgent().getToken();
		// The current agent's token goes in a request header. The mount request sends no body.
		uMovSenderConnector.addRequestProperty("auth-token", token);

		String address = createSyncUrlToMountPhoto(media);

		HttpConnectorResult receivedData = uMovSenderConnector.connect(address, (byte[]) null);

		return onMountMediaResult(receivedData, media);
	}

	public MediaSyncResult synchronizePackage(MediaHistorical media, int packageNumber,
			byte[] packageData, long checksum, HttpConnector httpConnector)  {

		AgentService agentService = getServiceProvider().getService(AgentService.class);

		httpConnector.addRequestProperty("Content-Type", "multipart/form-data");
		String token = agentService.getCurrentAgent().getToken();
		httpConnector.addRequestProperty("auth-token", token);

		// The size sent in TAMANHO_BLOCO is the actual length of this chunk, which can be smaller
		// than the usual chunk size for the last one.
		String address = createSyncUrlToSendPackage(media, packageNumber, packageData.length, checksum);

		HttpConnectorResult receivedData = httpConnector.connect(address, packageData);

		return onSyncPackageResult(receivedData, media, packageNumber, packageData);
	}
}
