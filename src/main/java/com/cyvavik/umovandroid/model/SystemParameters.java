package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.model.larepublica.ActivityTaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TaskViewType;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.type.ViewTaskOnListOrGridType;
import com.cyvavik.umovandroid.util.HTTPProtocol;

/**
 * Holds the system parameters as one entity: mostly plain fields with accessors, plus a few
 * derived checks for GPS tracking, background sync, routing form type, image downloads and the
 * geo-position URL. The getters never validate or normalise a value. A setter stores what it
 * receives, except setChangePassword, which turns a string into a flag.
 */
public class SystemParameters extends BaseEntity {

	/**
	 * Left at the int default of 0, the same value routingOfFormType starts with. An instance
	 * whose form type was never set therefore matches neither isRoutingFormTypeIsRoutingByRadius
	 * nor isRoutingFormTypeIsUntilCurrentDate.
	 */
	public static int routingFormTypeUnspecified;

	/**
	 * Holds the same value as routingByRadiusFormTypeFirst. A form type of 1 is also reported as
	 * routing by radius.
	 */
	public static int routingFormTypeFirst = 1;

	/**
	 * Holds the same value as routingByRadiusFormTypeSecond. A form type of 2 is also reported as
	 * routing by radius.
	 */
	public static int routingFormTypeSecond = 2;

	/**
	 * Constante utilizada para identificar um tipo de formulario da roteirizacao por raio.
	 */
	public static int routingByRadiusFormTypeFirst = 1;

	/**
	 * Constante utilizada para identificar um tipo de formulario da roteirizacao por raio.
	 */
	public static int routingByRadiusFormTypeSecond = 2;

	/**
	 * Constante utilizada para identificar que o tipo de formulario da roteirizacao eh "Ao alcancar a data/hora atual".
	 */
	public static int routingUntilCurrentDateFormType = 3;

	/**
	 * Stored or transmitted instances are matched against this number when deserialised. Changing
	 * it makes earlier serialised data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int sizePackageSync;

	/**
	 * The three URL and complement fields start as empty strings rather than null. Reads before
	 * the first setter call never return null, but a setter may still store null.
	 */
	private String url1 = "";

	private String url2 = "";

	private String url3 = "";

	private String complement1 = "";

	private String complement2 = "";

	private String complement3 = "";

	/**
	 * Starts at 1, not 0. The URL fields it sits beside are numbered 1 to 3.
	 */
	private int currentUrlIndex = 1;

	private int serverType;

	private boolean secureConnection;

	/**
	 * Starts as null, unlike urlGeoPosition. Only the secure branch of getUrlGeoPosition reads it.
	 */
	private String geoPositionUrl;

	/**
	 * getUrlGeoPosition never reads this port. Neither branch of that method uses it.
	 */
	private String geoPositionPort;

	private String geoPositionComplement;

	/**
	 * Id do item padrão
	 */
	private long defaultItemId;

	/**
	 * Intervalo do agente em tempo
	 */
	private int gpsTrackingTimeInterval;

	/**
	 * Intervalo do agente em distância
	 */
	private int gpsTrackingDistanceInterval;

	/**
	 * Precisão mínima de uma coordenada aceita para ser armazenada
	 */
	private int gpsTrackingMinimalCoordinatePrecision;

	/**
	 * Menor distância permitida entre duas coordendas armazenadas
	 * seguidamente.
	 */
	private int gpsTrackingMinimalDistanceBetweenTwoCoordinates;

	private int gpsTrackingNativeCaptureAccuracy;

	/**
	 * Tempo limite para esperar por um sinal do gps
	 */
	private int timeOutGps;

	/**
	 * Uma flag que indica se o gps tracking deve ser realizada por meio do serviço do google
	 */
	private boolean gpsTrackingUsesGooglePlayService;

	/**
	 * Precisão mínima de uma coordenada aceita para ser armazenada
	 */
	private int gpsExecutionMinimalCoordinatePrecision;

	private int gpsExecutionNativeCaptureAccuracy;

	/**
	 * Uma flag que indica se o gps execution deve ser realizada por meio do serviço do google
	 */
	private boolean gpsExecutionUsesGooglePlayService;

	/**
	 * Uma flag que indica se na tela de roteiro, o botão de roteirizar 
	 * está ativo ou não.
	 */
	private boolean showRoutesButton;

	private boolean showWebRouter;

	/**
	 * Uma flag que indica  se na tela de roteiro, o botão de roteirização Google
	 * está ativo ou não.
	 */
	private boolean allowsGoogleRouting;

	/**
	 * Uma flag que indica  se na tela de roteiro, o botão de roteirização Manual
	 * está ativo ou não.
	 */
	private boolean allowsManualRouting;

	/**
	 * Um código que indica o tipo de formulário de roteirização que o agente deverá responder para as tarefas.
	 */
	private int routingOfFormType;

	/**
	 * Minutos de validade do último ponto coletado
	 */
	private int lastGecoordinatesTimeToLiveInMinutes;

	/**
	 * Um flag que indica se dados comprimidos devem ser usados.
	 */
	private boolean dataCompressionEnable;

	private int authenticationTypes;

	private String urlLogo1 = "";

	/**
	 * Explicitly 0 until a value is received.
	 */
	private int mediaPartMaxSize = 0;

	private String urlLogo2 = "";

	private String urlEmptyMedia = "";

	private boolean mustDownloadLogo1;

	private boolean mustDownloadLogo2;

	private boolean mustDownloadBackgroundImage;

	private int videoSectionFieldMaxSize;

	private int photoSectionFieldMaxSize;

	private int documentSectionFieldMaxSize;

	private boolean showFilterPeopleAnaliticalQuery;

	/**
	 * Armazena a maior tarefa baixada até então pelo agente
	 */
	private long greatestTaskId = 0L;

	private String locale = "";

	/**
	 * GPS provider type
	 */
	private GPSProviderType gpsProviderType = GPSProviderType.GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK;

	/**
	 * Forma como os itens serão exibidos na lista de tarefas
	 */
	private ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid = ViewTaskOnListOrGridType.LIST_LAYOUT_WITH_TEXT_AND_SMALL_IMAGE;

	/**
	 * Descrição da aplicação.
	 */
	private String applicationDescription =  "";

	private int exhibitionWayTask;

	private int ordinationWayTask;

	private boolean groupingActivityTaskByActivityType;

	/**
	 * Indica se o data e hora final devem aparecer na criação da tarefa
	 */
	private boolean showEndDateInCreateTask;

	/**
	 * Indica se o data e hora inicial não devem aparecer na criação da tarefa
	 */
	private boolean disableShowInitialDateWhenCreateNewTask;

	private boolean createSystemLog;

	private boolean createOperationLog;

	private boolean showMapOptionInTask;

	private boolean showAnaliticalQueryOptionInTask;

	/**
	 * Indica onde a agente pode criar uma nova tarefa
	 */
	private int activitiesSourceForNewTasks;

	private boolean backupPhotosInPublicDirectory;

	private int backupPhotosLimit;

	private int availableSpaceInSdCard;

	/**
	 * Indica a porcentagem máxima aceitável de uso do cartão sd.
	 */
	private int maxPercentageExternalStorageUsage;

	/**
	 * Indica a profundidade do armazenamento de histórico de operações
	 */
	private int operationLogLimit;

	/**
	 * Indica a profundidade do armazenamento de histórico de logs do sistema
	 */
	private int systemLogLimit;

	/**
	 * Indica a quantidade de linhas a serem carregadas por vez na lista de tarefas
	 */
	private int loadItensBatchSize;

	/**
	 * Um parametro que configura  a forma de exibicao das task da lista
	 */
	private TasksExhibitionType taskExhibitionType = TasksExhibitionType.WITHOUT_TABS;

	/**
	 * Uma flag que indica se o veiculo usa KM ou Miles
	 */
	private boolean convertKilometersToMiles;

	/**
	 * A máxima quantidade de registro a serem exibida na lista de tasks
	 */
	private int limitListTasks;

	/**
	 * A máxima quantidade de registro a serem exibida na lista de itens
	 */
	private int limitListItems;

	private String urlServlet = "";

	private String servletComplement = "";

	private int servletPort;

	/**
	 * Uma flag que indica se deve ser mostrado um topo na tela de lista de tarefas,
	 * onde constam informações sobre agente, localização e o botão que mostra a tarefa.
	 */
	private boolean showHeaderDataLocationAndTask;

	private int syncModeTaskBeginHistorical;

	/**
	 * Url para download da imagem padrão do item
	 */
	private String urlItemImageDefault;

	/**
	 * Url para download da imagem padrão da atividade da tarefa
	 */
	private String urlActivityTypeImageDefault;

	/**
	 * Url para download da imagem padrão do grupo principal do item
	 */
	private String urlMasterGroupImageDefault;

	/**
	 * Url para download da imagem padrão do subgrupo principal do item
	 */
	private String urlSubgroupImageDefault;

	/**
	 * Url para download da imagem padrão da localização
	 */
	private String urlLocationImageDefault;

	/**
	 * Url para download da imagem padrão da atividade
	 */
	private String urlActivityImageDefault;

    /**
     * Url para download da imagem padrão da seção
     */
    private String urlSectionImageDefault;

	/**
	 * Url para download da imagem padrão do mapa
	 */
	private String urlMapImageDefault;

	/**
	 * Url para download da imagem padrão dos dados da localização
	 */
	private String urlLocationDataImageDefault;

	private String urlToDownloadBarcodeScannerAPK;

	private String urlToDownloadScanAPK;

	private String urlToDownloadSendSMSServiceApk;

	private String urlToDownloadUMovMeLabelPrinter;

	private String urlToDownloadUmovPrinterApk;

	private int timeTimeOutConnection;

	private boolean enableTimeOutConnection;

	private boolean showAlertForNewTasks;

	private int expirationDaysForInactivatedActivities;

	private int port1;

	private int port2;

	private int port3;

	/**
	 * Indica se o sistema deve exibir a lista de atividades pendentes da agente para exclusão.
	 */
	private boolean showPendingHistoricalsToDelete;

	private String alternativeIdLocationOnlineQuery;

	/**
	 * Indica se as imagens devem ser recuperadas no formato pequeno
	 */
	private boolean usesSmallSizeForIconDownloads;

	/**
	 * Indica se o archive da imagem padrão do item deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionDefaultImageItem;

	/**
	 * Indica se o archive da imagem padrão da seção deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionDefaultImageSection;

	/**
	 * Indica se o archive da imagem padrão da atividade da tarefa deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionDefaultImageActivityTask;

	/**
	 * Indica se o archive da imagem padrão do grupo do item deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionDefaultImageItemGroup;

	/**
	 * Indica se o archive da imagem padrão do grupo mestre do item deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionDefaultImageMasterGroup;

	/**
	 * Indica se o archive da imagem padrão da localização deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionDefaultImageLocation;

	/**
	 * Indica se o archive da imagem padrão da tarefa deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionDefaultImageTask;

	/**
	 * Indica se o archive da imagem personalizada do item deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionCustomImageItem;

	/**
	 * Indica se o archive da imagem personalizada da localização deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionCustomImageLocation;

	/**
	 * Indica se o archive da imagem personalizada da tarefa deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionCustomImageTask;

	/**
	 * Indica se o archive da imagem personalizada da agente deve ser baixado após a extração
	 */
	private boolean downloadAfterExtractionCustomImageAgent;

	private boolean mandatorySyncOnFirstDayOperation;

	private boolean showDashboards;

	private boolean showQueriesButton;

	private int gpsRetryAfterFinishActivityTimeInSeconds;

	/**
	 * Uma flag que indica se mais do que uma tarefa podem ser realizadas ao mesmo tempo.
	 */
	private boolean dontExecuteSimultaneousTask;

	private boolean hasCreateLeastOneTask;

	private int transactionControlCompleteHistorical;

	/**
	 * Starts as an empty string. Only the non-secure branch of getUrlGeoPosition reads it, so
	 * changing it has no effect while secureConnection is true.
	 */
	private String urlGeoPosition = "";

	private String urlBusiness;

	/**
	 * Indica o modo de download das imagens 
	 */
	private int imageDownloadMode;

	/**
	 * Configura o quanto de pixel garante uma boa qualidade à imagem 
	 */
	private int imageSize;

	/**
	 * Configura a qualidade da imagem 
	 */
	private int imageQuality;

	private boolean enableLockWithRoot;

	private String taskExhibitionField1;

	private String taskExhibitionField2;

	private String taskExhibitionField3;

	private String taskExhibitionField4;

	/**
	 * Uma flag que indica se as fotos são sincronizadas em background
	 */
	private boolean photoSyncInBackground;

	/**
	 * A duração do intervalo de sincronização automática.
	 */
	private int automaticSyncPeriod;

	/**
	 * Indica qual o tamanho da memória de cache que será utilizado nas operações de carregamento de imagem em alguns locais do sistema.
	 */
	private int imageMemoryCacheSize;

	/**
	 * Indica qual o tamanho do threadpool que será utilizado para carregar imagens em alguns locais do sistema
	 */
	private int imageLoaderThreadPoolSize;

	private boolean canEditLocation;

	private boolean canCreateLocation;

	private boolean canCreateTask;

	private boolean validateUserDisponibility;

	private int typeViewListTasks;

	private int typeViewListItems;

	private boolean showActivityType;

	/**
	 * Starts as NOT_DEFINED rather than null, so callers can compare it without a null check until
	 * a setter stores null.
	 */
	private ActivityTaskViewType activityTaskViewType = ActivityTaskViewType.NOT_DEFINED;

	/**
	 * Starts as NOT_DEFINED rather than null, like activityTaskViewType.
	 */
	private TaskViewType viewTaskTypeLR = TaskViewType.NOT_DEFINED;

	private boolean showFirstTaskOnlyData;

	private boolean disableSearchTasks;

	/**
	 * Starts as null, while routingMachineUrl beside it starts as an empty string. Callers cannot
	 * treat the two URL fields the same way on an unset value.
	 */
	private String webRouterUrl;

	/**
	 * Starts as an empty string, not null.
	 */
	private String routingMachineUrl = "";

	/**
	 * Both time strings start as empty strings, not null.
	 */
	private String appStartTime = "";

	private String uMovActivityCreateTime = "";

	private String managementPanelUrl;

	private boolean enablePushNotification;

	private int barcodeScannerModeItemSearch;

	private int barcodeScannerModeTaskSearch;

	private boolean showAlertIconOnTaskWithSomeExecution;

	private String taskListGroupingField;

	private boolean orderByTasksForDesc;

	private String urlBaseFromHistoricals;

	private boolean updateTaskDateTimeOnRouting;

	private int maxRecordTimeForActivityTaskInMinutes;

	private String minimalVersionSupported;

	private boolean automaticDateTimeSettings;

	private boolean mustExecuteTaskByPriority;

	private boolean onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork;

	private boolean onlyDoAutomaticSyncWhenAgentIsActiveToWork;

	private boolean changePassword;

	private boolean incompleteExtraction;

	private String paymentApiUrl;

	private String paymentWebUrl;

	private int radiusKmForRouting;

	private boolean shouldDoRoutingWithRadius;

	private boolean showMapOptionInTaskPlaceholderUnused;

	public boolean canCreateLocation() {
		return canCreateLocation;
	}

	public boolean canCreateTask() {
		return canCreateTask;
	}

	public boolean canEditLocation()
	{
		return canEditLocation;
	}

	/**
	 * Indica se o tracking de gps está configurado por tempo ou por distância.
	 */
	public boolean environmentHasGpsTracking() {
		// Tracking counts as configured when at least one interval is positive. A zero or negative
		// value in both means no tracking. For example, time 0 and distance 50 gives true, and
		// time 0 and distance -1 gives false.
		return gpsTrackingTimeInterval > 0 || gpsTrackingDistanceInterval > 0;
	}

	public int getActivitiesSourceForNewTasks() {
		return activitiesSourceForNewTasks;
	}

	public ActivityTaskViewType getActivityTaskViewType()
	{
		return activityTaskViewType;
	}

	public String getAlternativeIdLocationOnlineQuery() {
		return alternativeIdLocationOnlineQuery;
	}

	public String getAppStartTime()
	{
		return appStartTime;
	}

	/**
	 * App description.
	 */
	public String getApplicationDescription() {
		return applicationDescription;
	}

	/**
	 * Tipos de autenticação para configuração do sistema
	 */
	public int getAuthenticationTypes() {
		return authenticationTypes;
	}

	public int getAutomaticSyncPeriod() {
		return automaticSyncPeriod;
	}

	public int getAvailableSpaceInSdCard() {
		return availableSpaceInSdCard;
	}

	/**
	 * Limite de backup de fotos
	 */
	public int getBackupPhotosLimit() {
		return backupPhotosLimit;
	}

	public int getBarcodeScannerModeItemSearch()
	{
		return this.barcodeScannerModeItemSearch;
	}

	public int getBarcodeScannerModeTaskSearch()
	{
		return this.barcodeScannerModeTaskSearch;
	}

	public String getComplement1() {
		return complement1;
	}

	public String getComplement2() {
		return complement2;
	}

	public String getComplement3() {
		return complement3;
	}

	public int getCurrentUrlIndex() {
		return currentUrlIndex;
	}

	/**
	 * Default item id
	 */
	public long getDefaultItemId()
	{
		return defaultItemId;
	}

	public int getDocumentSectionFieldMaxSize() {
		return documentSectionFieldMaxSize;
	}

	public int getExhibitionWayTask() {
		return exhibitionWayTask;
	}

	public int getExpirationDaysForInactivatedActivities() {
		return expirationDaysForInactivatedActivities;
	}

	public String getGeoPositionComplement() {
		return geoPositionComplement;
	}

	public String getGeoPositionPort() {
		return geoPositionPort;
	}

	public String getGeoPositionUrl() {
		return geoPositionUrl;
	}

	/**
	 * Precisão mínima de uma coordenada aceita para ser armazenada
	 */
	public int getGpsExecutionMinimalCoordinatePrecision() {
		return gpsExecutionMinimalCoordinatePrecision;
	}

	public int getGpsExecutionNativeCaptureAccuracy() {
		return gpsExecutionNativeCaptureAccuracy;
	}

	/**
	 * GPS provider type
	 */
	public GPSProviderType getGpsProviderType() {
		return gpsProviderType;
	}

	public int getGpsRetryAfterFinishActivityTimeInSeconds() {
		return gpsRetryAfterFinishActivityTimeInSeconds;
	}

	/**
	 * Intervalo em distância do tracking
	 */
	public int getGpsTrackingDistanceInterval() {
		return gpsTrackingDistanceInterval;
	}

	/**
	 * Precisão mínima de uma coordenada para ser armazenada
	 */
	public int getGpsTrackingMinimalCoordinatePrecision() {
		return gpsTrackingMinimalCoordinatePrecision;
	}

	/**
	 * Menor distância de uma coordenada para outra no tracking
	 */
	public int getGpsTrackingMinimalDistanceBetweenTwoCoordinates() {
		return gpsTrackingMinimalDistanceBetweenTwoCoordinates;
	}

	public int getGpsTrackingNativeCaptureAccuracy() {
		return gpsTrackingNativeCaptureAccuracy;
	}

	/**
	 * Intervalo em tempo do tracking
	 */
	public int getGpsTrackingTimeInterval() {
		return gpsTrackingTimeInterval;
	}

	/**
	 * maior ID de tarefa
	 */
	public long getGreatestTaskId() {
		return greatestTaskId;
	}

	public int getImageDownloadMode() {
		return imageDownloadMode;
	}

	public int getImageLoaderThreadPoolSize() {
		return imageLoaderThreadPoolSize;
	}

	public int getImageMemoryCacheSize() {
		return imageMemoryCacheSize;
	}

	public int getImageQuality() {
		return imageQuality;
	}

	public int getImageSize() {
		return imageSize;
	}

	public int getLastGecoordinatesTimeToLiveInMinutes() {
		return lastGecoordinatesTimeToLiveInMinutes;
	}

	/**
	 * Limite de itens exibidos na lista de pesquisa
	 */
	public int getLimitListItems() {
		return limitListItems;
	}

	/**
	 * Armazena a quantidade de registro a serem exibidos em uma lista de tarefas
	 */
	public int getLimitListTasks() {
		return limitListTasks;
	}

	/**
	 * Indica a quantidade de linhas a serem carregadas por vez na lista de tarefas
	 */
	public int getLoadItensBatchSize() {
		return loadItensBatchSize;
	}

	/**
	 * Locale
	 */
	public String getLocale() {
		return locale;
	}

	public String getManagementPanelUrl()
	{
		return managementPanelUrl;
	}

	public int getMaxPercentageExternalStorageUsage() {
		return maxPercentageExternalStorageUsage;
	}

	public int getMaxRecordTimeForActivityTaskInMinutes() {
		return maxRecordTimeForActivityTaskInMinutes;
	}

	/**
	 * Tamanho do pedaço de midia a ser armazenado
	 */
	public int getMediaPartMaxSize() {
		return mediaPartMaxSize;
	}

	public String getMinimalVersionSupported() {
		return minimalVersionSupported;
	}

	/**
	 * Indica a profundidade do armazenamento de histórico de operações
	 */
	public int getOperationLogLimit() {
		return operationLogLimit;
	}

	public int getOrdinationWayTask() {
		return ordinationWayTask;
	}

	public String getPaymentApiUrl() {
		return paymentApiUrl;
	}

	public String getPaymentWebUrl() {
		return paymentWebUrl;
	}

	public int getPhotoSectionFieldMaxSize() {
		return photoSectionFieldMaxSize;
	}

	public int getPort1() {
		return port1;
	}

	public int getPort2() {
		return port2;
	}

	public int getPort3() {
		return port3;
	}

	public int getRadiusKmForRouting() {
		return radiusKmForRouting;
	}

	/**
	 * Indica qual é a url do roteirizador para realizar a roteirização automática.
	 */
	public String getRoutingMachineUrl()
	{
		return routingMachineUrl;
	}

	public int getRoutingOfFormType()
	{
		return routingOfFormType;
	}

	/**
	 * Tipo do servidor
	 */
	public int getServerType() {
		return serverType;
	}

	public String getServletComplement() {
		return servletComplement;
	}

	public int getServletPort() {
		return servletPort;
	}

	public int getSizePackageSync() {
		return sizePackageSync;
	}

	public int getSyncModeTaskBeginHistorical() {
		return syncModeTaskBeginHistorical;
	}

	/**
	 * Indica a profundidade do armazenamento de histórico de logs do sistema
	 */
	public int getSystemLogLimit() {
		return systemLogLimit;
	}

	public String getTaskExhibitionField1()
	{
		return taskExhibitionField1;
	}

	public String getTaskExhibitionField2()
	{
		return taskExhibitionField2;
	}

	public String getTaskExhibitionField3()
	{
		return taskExhibitionField3;
	}

	public String getTaskExhibitionField4()
	{
		return taskExhibitionField4;
	}

	/**
	 * Um parametro que configura a forma de exibicao das task da lista
	 */
	public TasksExhibitionType getTaskExhibitionType() {
		return taskExhibitionType;
	}

	/**
	 * Retorna o campo usado para agrupar tarefas na lista de tarefas.
	 */
	public String getTaskListGroupingField() {
		return taskListGroupingField;
	}

	public int getTimeOutGps()
	{
		return timeOutGps;
	}

	/**
	 * Tempo limite para uma requisição WEB
	 */
	public int getTimeTimeOutConnection() {
		return timeTimeOutConnection;
	}

	public int getTransactionControlCompleteHistorical() {
		return transactionControlCompleteHistorical;
	}

	public int getTypeViewListItems() {
		return typeViewListItems;
	}

	public int getTypeViewListTasks() {
		return typeViewListTasks;
	}

	public String getUrl1() {
		return url1;
	}

	public String getUrl2() {
		return url2;
	}

	public String getUrl3() {
		return url3;
	}

	public String getUrlActivityImageDefault() {
		return urlActivityImageDefault;
	}

	/**
	 * Recupera a imagem padrão das atividades
	 */
	public String getUrlActivityTypeImageDefault() {
		return urlActivityTypeImageDefault;
	}

	public String getUrlBaseFromHistoricals() {
		return urlBaseFromHistoricals;
	}

	public String getUrlBusiness() {
		return urlBusiness;
	}

	/**
	 * URL para fotos quando não há mídia
	 */
	public String getUrlEmptyMedia() {
		return urlEmptyMedia;
	}

	/**
	 * Best URL to use according with server settings.
	 */
	public String getUrlGeoPosition() {

		// Secure and non-secure connections read different source fields. The secure branch uses
		// geoPositionUrl together with geoPositionComplement. The non-secure branch uses
		// urlGeoPosition and no complement. Setting only one of the two fields leaves the other
		// mode with its initial value: null for geoPositionUrl, or an empty string for
		// urlGeoPosition.
		if (isSecureConnection()) {
			// Boolean.TRUE selects the secure protocol for HTTPProtocol. It matches the flag
			// checked in the line above.
			HTTPProtocol httpProtocol = new HTTPProtocol(getGeoPositionUrl(), Boolean.TRUE);
			// The first argument is passed as null, and the complement is the only path part that
			// gets appended.
			return httpProtocol.getCompleteURLWithProtocol(null, getGeoPositionComplement());

		} else {
			// Boolean.FALSE selects the non-secure protocol. The result is just the stored URL
			// with a protocol and no complement.
			HTTPProtocol httpProtocol = new HTTPProtocol(urlGeoPosition, Boolean.FALSE);
			return httpProtocol.getURLWithProtocol();
		}
	}

	public String getUrlItemImageDefault() {
		return urlItemImageDefault;
	}

	/**
	 * Recupera a imagem padrão dos dados da localização
	 */
	public String getUrlLocationDataImageDefault() {
		return urlLocationDataImageDefault;
	}

	public String getUrlLocationImageDefault() {
		return urlLocationImageDefault;
	}

	/**
	 * URL de imagem para o logo 1
	 */
	public String getUrlLogo1() {
		return urlLogo1;
	}

	/**
	 * URL de imagem para o logo 2
	 */
	public String getUrlLogo2() {
		return urlLogo2;
	}

	/**
	 * Recupera a imagem padrão do mapa
	 */
	public String getUrlMapImageDefault() {
		return urlMapImageDefault;
	}

	public String getUrlMasterGroupImageDefault() {
		return urlMasterGroupImageDefault;
	}

    public String getUrlSectionImageDefault() {
        return urlSectionImageDefault;
    }

	public String getUrlServlet() {
		return urlServlet;
	}

	public String getUrlSubgroupImageDefault() {
		return urlSubgroupImageDefault;
	}

	public String getUrlToDownloadBarcodeScannerAPK() {
		return urlToDownloadBarcodeScannerAPK;
	}

	public String getUrlToDownloadScanAPK() {
		return urlToDownloadScanAPK;
	}

	public String getUrlToDownloadSendSMSServiceApk() {
		return urlToDownloadSendSMSServiceApk;
	}

	public String getUrlToDownloadUMovMeLabelPrinter() {
		return urlToDownloadUMovMeLabelPrinter;
	}

	public String getUrlToDownloadUmovPrinterApk() {
		return urlToDownloadUmovPrinterApk;
	}

	public int getVideoSectionFieldMaxSize() {
		return videoSectionFieldMaxSize;
	}

	/**
	 * Indica qual a forma de exibição utilizada na lista de tarefas.
	 */
	public TaskViewType getViewTaskTypeLR() 
	{
		return viewTaskTypeLR;
	}

	/**
	 * View type
	 */
	public ViewTaskOnListOrGridType getViewTypeTaskOnListOrGrid() {
		return viewTypeTaskOnListOrGrid;
	}

	/**
	 * Recupera a Url do site de roteirização WEB.
	 */
	public String getWebRouterUrl()
	{
		return webRouterUrl;
	}

	public String getuMovActivityCreateTime() {
		return uMovActivityCreateTime;
	}

	/**
	 * The check is strictly greater than zero. A period of 0 or any negative value counts as no
	 * background sync, so no separate on/off flag exists.
	 */
	public boolean hasAutomaticBackgroundSync()
	{
		// If the saved period is greater than zero, it is because the background sync is activated
		return getAutomaticSyncPeriod() > 0;
	}

	/**
	 * Uma flag que indica se o botão de roteirização do Google está ativo ou não.
	 */
	public boolean isAllowsGoogleRouting() {
		return allowsGoogleRouting;
	}

	/**
	 * Uma flag que indica se o botão de roteirização do Manual está ativo ou não.
	 */
	public boolean isAllowsManualRouting() {
		return allowsManualRouting;
	}

    public boolean isAutomaticDateTimeSettings() {
        return automaticDateTimeSettings;
    }

	public boolean isBackupPhotosInPublicDirectory() {
		return backupPhotosInPublicDirectory;
	}

	public boolean isChangePassword() {
		return changePassword;
	}

	public boolean isConvertKilometersToMiles() {
		return convertKilometersToMiles;
	}

	public boolean isCreateOperationLog() {
		return createOperationLog;
	}

	public boolean isCreateSystemLog() {
		return createSystemLog;
	}

	/**
	 * Uma flag que indica se um dados comprimidos devem ser usados para a sincronização.
	 */
	public boolean isDataCompressionEnable() {
		return dataCompressionEnable;
	}

	public boolean isDisableSearchTasks()
	{
		return disableSearchTasks;
	}

	public boolean isDisableShowInitialDateWhenCreateNewTask() 
	{
		return disableShowInitialDateWhenCreateNewTask;
	}

	/**
	 * Flag para informar que a agente não poderá executar tarefas em paralelo.
	 */
	public boolean isDontExecuteSimultaneousTask() {
		return dontExecuteSimultaneousTask;
	}

	/**
	 * Download imagem personalizada da agente
	 */
	public boolean isDownloadAfterExtractionCustomImageAgent() {
		return downloadAfterExtractionCustomImageAgent;
	}

	/**
	 * Download imagem personalizada do item
	 */
	public boolean isDownloadAfterExtractionCustomImageItem() {
		return downloadAfterExtractionCustomImageItem;
	}

	/**
	 * Download imagem personalizada do localização
	 */
	public boolean isDownloadAfterExtractionCustomImageLocation() {
		return downloadAfterExtractionCustomImageLocation;
	}

	/**
	 * Download imagem da tarefa personalizada
	 */
	public boolean isDownloadAfterExtractionCustomImageTask() {
		return downloadAfterExtractionCustomImageTask;
	}

	/**
	 * Download imagem padrão da atividade da tarefa
	 */
	public boolean isDownloadAfterExtractionDefaultImageActivityTask() {
		return downloadAfterExtractionDefaultImageActivityTask;
	}

	/**
	 * Download imagem padrão do item
	 */
	public boolean isDownloadAfterExtractionDefaultImageItem() {
		return downloadAfterExtractionDefaultImageItem;
	}

	/**
	 * Download imagem padrão do grupo do item
	 */
	public boolean isDownloadAfterExtractionDefaultImageItemGroup() {
		return downloadAfterExtractionDefaultImageItemGroup;
	}

	/**
	 * Download imagem padrão do localização
	 */
	public boolean isDownloadAfterExtractionDefaultImageLocation() {
		return downloadAfterExtractionDefaultImageLocation;
	}

	/**
	 * Download imagem padrão do grupo mestre do item
	 */
	public boolean isDownloadAfterExtractionDefaultImageMasterGroup() {
		return downloadAfterExtractionDefaultImageMasterGroup;
	}

	public boolean isDownloadAfterExtractionDefaultImageSection() {
		return downloadAfterExtractionDefaultImageSection;
	}

	/**
	 * Download imagem padrão da tarefa
	 */
	public boolean isDownloadAfterExtractionDefaultImageTask() {
		return downloadAfterExtractionDefaultImageTask;
	}

	/**
	 * Indica se a imagem padrão ou personalizada do item deve ser baixada após a extração
	 */
	public boolean isDownloadAfterExtractionImageItem()
	{
		// True when either the default or the custom item image flag is set. Turning off only one
		// of the two flags does not stop the download.
		return (isDownloadAfterExtractionDefaultImageItem() || isDownloadAfterExtractionCustomImageItem());
	}

	/**
	 * Indica se a imagem padrão ou personalizada da localização deve ser baixada após a extração
	 */
	public boolean isDownloadAfterExtractionImageLocation()
	{
		// True when either the default or the custom location image flag is set. Both must be
		// false for the result to be false.
		return (isDownloadAfterExtractionDefaultImageLocation() || isDownloadAfterExtractionCustomImageLocation());
	}

	/**
	 * Indica se a imagem padrão ou personalizada da tarefa deve ser baixada após a extração
	 */
	public boolean isDownloadAfterExtractionImageTask()
	{
		// True when either the default or the custom task image flag is set. Both must be false
		// for the result to be false.
		return (isDownloadAfterExtractionDefaultImageTask() || isDownloadAfterExtractionCustomImageTask());
	}

	public boolean isEnableLockWithRoot() {
		return enableLockWithRoot;
	}

	public boolean isEnablePushNotification()
	{
		return enablePushNotification;
	}

	public boolean isEnableTimeOutConnection() {
		return enableTimeOutConnection;
	}

	/**
	 * Uma flag que indica se o gps execution deve ser realizada por meio do serviço do google
	 */
	public boolean isGpsExecutionUsesGooglePlayService() {
		return gpsExecutionUsesGooglePlayService;
	}

	/**
	 * Uma flag que indica se o gps tracking deve ser realizada por meio do serviço do google
	 */
	public boolean isGpsTrackingUsesGooglePlayService() {
		return gpsTrackingUsesGooglePlayService;
	}

	public boolean isGroupingActivityTaskByActivityType() {
		return groupingActivityTaskByActivityType;
	}

	public boolean isHasCreateLeastOneTask() {
		return hasCreateLeastOneTask;
	}

	public boolean isIncompleteExtraction() {
		return incompleteExtraction;
	}

	public boolean isMandatorySyncOnFirstDayOperation() {
		return mandatorySyncOnFirstDayOperation;
	}

	public boolean isMustDownloadBackgroundImage() {
		return mustDownloadBackgroundImage;
	}

	public boolean isMustExecuteTaskByPriority() {
		return mustExecuteTaskByPriority;
	}

	public boolean isOnlyDoAutomaticSyncWhenAgentIsActiveToWork() {
		return onlyDoAutomaticSyncWhenAgentIsActiveToWork;
	}

	public boolean isOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork() {
		return onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork;
	}

	/**
	 * Retorna se a ordenação das tarefas exibidas na lista será feito de forma descendente ou não.
	 */
	public boolean isOrderByTasksForDesc() {
		return orderByTasksForDesc;
	}

	public boolean isPhotoSyncInBackground() {
		return photoSyncInBackground;
	}

	/**
	 * Matches form types 1 and 2, which are also the values of routingFormTypeFirst and
	 * routingFormTypeSecond. A value of 3 is handled by isRoutingFormTypeIsUntilCurrentDate. The
	 * two checks never both return true for the same value.
	 */
	public boolean isRoutingFormTypeIsRoutingByRadius() {
		// The static fields are not final. Reassigning either one changes which form types this
		// check accepts.
		return getRoutingOfFormType() == routingByRadiusFormTypeFirst || getRoutingOfFormType() == routingByRadiusFormTypeSecond;
	}

	/**
	 * Only the value 3 matches. A value of 0 or anything above 3 makes both routing form checks
	 * false.
	 */
	public boolean isRoutingFormTypeIsUntilCurrentDate() {
		return getRoutingOfFormType() == routingUntilCurrentDateFormType;
	}

	public boolean isSecureConnection() {
		return secureConnection;
	}

	public boolean isShouldDoRoutingWithRadius() {
		return shouldDoRoutingWithRadius;
	}

    public boolean isShowActivityType() {
        return showActivityType;
    }

	public boolean isShowAlertForNewTasks() {
		return showAlertForNewTasks;
	}

	public boolean isShowAlertIconOnTaskWithSomeExecution() {
		return showAlertIconOnTaskWithSomeExecution;
	}

	public boolean isShowAnaliticalQueryOptionInTask() {
		return showAnaliticalQueryOptionInTask;
	}

	public boolean isShowDashboards() {
		return showDashboards;
	}

	public boolean isShowEndDateInCreateTask() {
		return showEndDateInCreateTask;
	}

	public boolean isShowFilterPeopleAnaliticalQuery() {
		return showFilterPeopleAnaliticalQuery;
	}

	/**
	 * Indica que o sistema deve exibir apenas dados da primeira tarefa da 
	 * lista de tarefas.
	 */
	public boolean isShowFirstTaskOnlyData() 
	{
		return showFirstTaskOnlyData;
	}

	/**
	 * Uma flag que indica se deve ser mostrado um topo na tela de lista de tarefas,
	 * onde constam informações sobre agente, localização e o botão que mostra a tarefa.
	 */
	public boolean isShowHeaderDataLocationAndTask() {
		return showHeaderDataLocationAndTask;
	}

	public boolean isShowMapOptionInTask() {
		return showMapOptionInTask;
	}

	public boolean isShowPendingHistoricalsToDelete() {
		return showPendingHistoricalsToDelete;
	}

	public boolean isShowQueriesButton() {
		return showQueriesButton;
	}

	public boolean isShowWebRouter() {
		return showWebRouter;
	}

	public boolean isUpdateTaskDateTimeOnRouting() 
	{
		return updateTaskDateTimeOnRouting;
	}

	/**
	 * Indica se o download das imagens no formato menor deve ser habilitado
	 */
	public boolean isUsesSmallSizeForIconDownloads() {
		return usesSmallSizeForIconDownloads;
	}

	public boolean isValidateUserDisponibility() {
		return validateUserDisponibility;
	}

	public boolean mustDownloadLogo1()
	{
		return mustDownloadLogo1;
	}

	public boolean mustDownloadLogo2()
	{
		return mustDownloadLogo2;
	}

	/**
	 * Uma flag que indica se o botão de roteirizar deve ser exibido ou não.
	 */
	public boolean mustShowRoutesButton() {
		return showRoutesButton;
	}

	public void setActivitiesSourceForNewTasks(int activitiesSourceForNewTasks) {
		this.activitiesSourceForNewTasks = activitiesSourceForNewTasks;
	}

	public void setActivityTaskViewType(ActivityTaskViewType activityTaskViewType) {
		this.activityTaskViewType = activityTaskViewType;
	}

	public void setAllowsGoogleRouting(boolean allowsGoogleRouting) {
		this.allowsGoogleRouting = allowsGoogleRouting;
	}

	public void setAllowsManualRouting(boolean allowsManualRouting) {
		this.allowsManualRouting = allowsManualRouting;
	}

	public void setAlternativeIdLocationOnlineQuery(String alternativeIdLocationOnlineQuery) {
		this.alternativeIdLocationOnlineQuery = alternativeIdLocationOnlineQuery;
	}

	public void setAppStartTime(String appStartTime) {
		this.appStartTime = appStartTime;
	}

	public void setApplicationDescription(String applicationDescription) {
		this.applicationDescription = applicationDescription;
	}

	public void setAuthenticationTypes(int authenticationTypes) {
		this.authenticationTypes = authenticationTypes;
	}

	public void setAutomaticDateTimeSettings(boolean automaticDateTimeSettings) {
		this.automaticDateTimeSettings = automaticDateTimeSettings;
	}

	/**
	 * A value above zero here makes hasAutomaticBackgroundSync return true. Zero or a negative
	 * value turns it off.
	 */
	public void setAutomaticSyncPeriod(int automaticSyncPeriod) {
		this.automaticSyncPeriod = automaticSyncPeriod;
	}

	public void setAvailableSpaceInSdCard(int availableSpaceInSdCard) {
		this.availableSpaceInSdCard = availableSpaceInSdCard;
	}

	public void setBackupPhotosInPublicDirectory(boolean backupPhotosInPublicDirectory) {
		this.backupPhotosInPublicDirectory = backupPhotosInPublicDirectory;
	}

	public void setBackupPhotosLimit(int backupPhotosLimit) {
		this.backupPhotosLimit = backupPhotosLimit;
	}

	public void setBarcodeScannerModeItemSearch(int barcodeScannerModeItemSearch) {
		this.barcodeScannerModeItemSearch = barcodeScannerModeItemSearch;
	}

	public void setBarcodeScannerModeTaskSearch(int barcodeScannerModeTaskSearch) {
		this.barcodeScannerModeTaskSearch = barcodeScannerModeTaskSearch;
	}

	public void setCanCreateLocation(boolean canCreateLocation) {
		this.canCreateLocation = canCreateLocation;
	}

	public void setCanCreateTask(boolean canCreateTask) {
		this.canCreateTask = canCreateTask;
	}

	public void setCanEditLocation(boolean canEditLocation) {
		this.canEditLocation = canEditLocation;
	}

	/**
	 * Habilita a troca de senha quando o valor recebido for "1".
	 */
	public void setChangePassword(String changePassword) {
		// The null check comes first, so a null argument is stored as false and never throws.
		// Calling "1".equals(changePassword) instead would give the same result.
		if (changePassword != null && changePassword.equals("1")) {
			this.changePassword = true;
		} else {
			this.changePassword = false;
		}
	}

	public void setComplement1(String complement1) {
		this.complement1 = complement1;
	}

	public void setComplement2(String complement2) {
		this.complement2 = complement2;
	}

	public void setComplement3(String complement3) {
		this.complement3 = complement3;
	}

	public void setConvertKilometersToMiles(boolean convertKilometersToMiles) {
		this.convertKilometersToMiles = convertKilometersToMiles;
	}

	public void setCreateOperationLog(boolean createOperationLog) {
		this.createOperationLog = createOperationLog;
	}

	public void setCreateSystemLog(boolean createSystemLog) {
		this.createSystemLog = createSystemLog;
	}

	/**
	 * Stores the value without checking it. It is not limited to the three URL fields and can be
	 * any int.
	 */
	public void setCurrentUrlIndex(int currentUrlIndex) {
		this.currentUrlIndex = currentUrlIndex;
	}

	public void setDataCompressionEnable(boolean dataCompressionEnable) {
		this.dataCompressionEnable = dataCompressionEnable;
	}

	public void setDefaultItemId(long defaultItemId) {
		this.defaultItemId = defaultItemId;
	}

	public void setDisableSearchTasks(boolean disableSearchTasks) {
		this.disableSearchTasks = disableSearchTasks;
	}

	public void setDisableShowInitialDateWhenCreateNewTask(boolean disableShowInitialDateWhenCreateNewTask) {
		this.disableShowInitialDateWhenCreateNewTask = disableShowInitialDateWhenCreateNewTask;
	}

	public void setDocumentSectionFieldMaxSize(int documentSectionFieldMaxSize) {
		this.documentSectionFieldMaxSize = documentSectionFieldMaxSize;
	}

	public void setDontExecuteSimultaneousTask(boolean dontExecuteSimultaneousTask) {
		this.dontExecuteSimultaneousTask = dontExecuteSimultaneousTask;
	}

	/**
	 * Set download imagem personalizada da agente
	 */
	public void setDownloadAfterExtractionCustomImageAgent(boolean downloadAfterExtractionCustomImageAgent) {
		this.downloadAfterExtractionCustomImageAgent = downloadAfterExtractionCustomImageAgent;
	}

	/**
	 * Set download imagem personalizada do item
	 */
	public void setDownloadAfterExtractionCustomImageItem(boolean downloadAfterExtractionCustomImageItem) {
		this.downloadAfterExtractionCustomImageItem = downloadAfterExtractionCustomImageItem;
	}

	/**
	 * Set download imagem personalizada do localização
	 */
	public void setDownloadAfterExtractionCustomImageLocation(boolean downloadAfterExtractionCustomImageLocation) {
		this.downloadAfterExtractionCustomImageLocation = downloadAfterExtractionCustomImageLocation;
	}

	/**
	 * Set download imagem da tarefa personalizada
	 */
	public void setDownloadAfterExtractionCustomImageTask(boolean downloadAfterExtractionCustomImageTask) {
		this.downloadAfterExtractionCustomImageTask = downloadAfterExtractionCustomImageTask;
	}

	/**
	 * Set download imagem padrão da atividade da tarefa
	 */
	public void setDownloadAfterExtractionDefaultImageActivityTask(boolean downloadAfterExtractionDefaultImageActivityTask) {
		this.downloadAfterExtractionDefaultImageActivityTask = downloadAfterExtractionDefaultImageActivityTask;
	}

	/**
	 * Set download imagem padrão do item
	 */
	public void setDownloadAfterExtractionDefaultImageItem(boolean downloadAfterExtractionDefaultImageItem) {
		this.downloadAfterExtractionDefaultImageItem = downloadAfterExtractionDefaultImageItem;
	}

	/**
	 * Set download imagem padrão do grupo do item
	 */
	public void setDownloadAfterExtractionDefaultImageItemGroup(boolean downloadAfterExtractionDefaultImageItemGroup) {
		this.downloadAfterExtractionDefaultImageItemGroup = downloadAfterExtractionDefaultImageItemGroup;
	}

	/**
	 * Set download imagem padrão do localização
	 */
	public void setDownloadAfterExtractionDefaultImageLocation(boolean downloadAfterExtractionDefaultImageLocation) {
		this.downloadAfterExtractionDefaultImageLocation = downloadAfterExtractionDefaultImageLocation;
	}

	/**
	 * Set download imagem padrão do grupo mestre do item
	 */
	public void setDownloadAfterExtractionDefaultImageMasterGroup(boolean downloadAfterExtractionDefaultImageMasterGroup) {
		this.downloadAfterExtractionDefaultImageMasterGroup = downloadAfterExtractionDefaultImageMasterGroup;
	}

	public void setDownloadAfterExtractionDefaultImageSection(boolean downloadAfterExtractionDefaultImageSection) {
		this.downloadAfterExtractionDefaultImageSection = downloadAfterExtractionDefaultImageSection;
	}

	/**
	 * Set download imagem padrão da tarefa
	 */
	public void setDownloadAfterExtractionDefaultImageTask(boolean downloadAfterExtractionDefaultImageTask) {
		this.downloadAfterExtractionDefaultImageTask = downloadAfterExtractionDefaultImageTask;
	}

	public void setEnableLockWithRoot(boolean enableLockWithRoot) {
		this.enableLockWithRoot = enableLockWithRoot;
	}

	public void setEnablePushNotification(boolean enablePushNotification) {
		this.enablePushNotification = enablePushNotification;
	}

	public void setEnableTimeOutConnection(boolean enableTimeOutConnection) {
		this.enableTimeOutConnection = enableTimeOutConnection;
	}

	public void setExhibitionWayTask(int exhibitionWayTask) {
		this.exhibitionWayTask = exhibitionWayTask;
	}

	public void setExpirationDaysForInactivatedActivities(int expirationDaysForInactivatedActivities) {
		this.expirationDaysForInactivatedActivities = expirationDaysForInactivatedActivities;
	}

	public void setGeoPositionComplement(String geoPositionComplement) {
		this.geoPositionComplement = geoPositionComplement;
	}

	public void setGeoPositionPort(String geoPositionPort) {
		this.geoPositionPort = geoPositionPort;
	}

	/**
	 * getUrlGeoPosition reads this value only when secureConnection is true.
	 */
	public void setGeoPositionUrl(String geoPositionUrl) {
		this.geoPositionUrl = geoPositionUrl;
	}

	public void setGpsExecutionMinimalCoordinatePrecision(int gpsExecutionMinimalCoordinatePrecision) {
		this.gpsExecutionMinimalCoordinatePrecision = gpsExecutionMinimalCoordinatePrecision;
	}

	public void setGpsExecutionNativeCaptureAccuracy(int gpsExecutionNativeCaptureAccuracy) {
		this.gpsExecutionNativeCaptureAccuracy = gpsExecutionNativeCaptureAccuracy;
	}

	public void setGpsExecutionUsesGooglePlayService(boolean gpsExecutionUsesGooglePlayService) {
		this.gpsExecutionUsesGooglePlayService = gpsExecutionUsesGooglePlayService;
	}

	public void setGpsProviderType(GPSProviderType gpsProviderType) {
		this.gpsProviderType = gpsProviderType;
	}

	public void setGpsRetryAfterFinishActivityTimeInSeconds(int gpsRetryAfterFinishActivityTimeInSeconds) {
		this.gpsRetryAfterFinishActivityTimeInSeconds = gpsRetryAfterFinishActivityTimeInSeconds;
	}

	/**
	 * Together with the time interval, this decides environmentHasGpsTracking. A positive value
	 * here is enough to report tracking as configured.
	 */
	public void setGpsTrackingDistanceInterval(int gpsTrackingDistanceInterval) {
		this.gpsTrackingDistanceInterval = gpsTrackingDistanceInterval;
	}

	public void setGpsTrackingMinimalCoordinatePrecision(int gpsTrackingMinimalCoordinatePrecision) {
		this.gpsTrackingMinimalCoordinatePrecision = gpsTrackingMinimalCoordinatePrecision;
	}

	public void setGpsTrackingMinimalDistanceBetweenTwoCoordinates(int gpsTrackingMinimalDistanceBetweenTwoCoordinates) {
		this.gpsTrackingMinimalDistanceBetweenTwoCoordinates = gpsTrackingMinimalDistanceBetweenTwoCoordinates;
	}

	public void setGpsTrackingNativeCaptureAccuracy(int gpsTrackingNativeCaptureAccuracy) {
		this.gpsTrackingNativeCaptureAccuracy = gpsTrackingNativeCaptureAccuracy;
	}

	/**
	 * Together with the distance interval, this decides environmentHasGpsTracking. A positive
	 * value here is enough to report tracking as configured.
	 */
	public void setGpsTrackingTimeInterval(int gpsTrackingTimeInterval) {
		this.gpsTrackingTimeInterval = gpsTrackingTimeInterval;
	}

	public void setGpsTrackingUsesGooglePlayService(boolean gpsTrackingUsesGooglePlayService) {
		this.gpsTrackingUsesGooglePlayService = gpsTrackingUsesGooglePlayService;
	}

	public void setGreatestTaskId(long greatestTaskId) {
		this.greatestTaskId = greatestTaskId;
	}

	public void setGroupingActivityTaskByActivityType(boolean groupingActivityTaskByActivityType) {
		this.groupingActivityTaskByActivityType = groupingActivityTaskByActivityType;
	}

	public void setHasCreateLeastOneTask(boolean hasCreateLeastOneTask) 
	{
		this.hasCreateLeastOneTask = hasCreateLeastOneTask;
	}

	public void setImageDownloadMode(int imageDownloadMode) {
		this.imageDownloadMode = imageDownloadMode;
	}

	public void setImageLoaderThreadPoolSize(int imageLoaderThreadPoolSize) {
		this.imageLoaderThreadPoolSize = imageLoaderThreadPoolSize;
	}

	public void setImageMemoryCacheSize(int imageMemoryCacheSize) {
		this.imageMemoryCacheSize = imageMemoryCacheSize;
	}

	public void setImageQuality(int imageQuality) {
		this.imageQuality = imageQuality;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public void setIncompleteExtraction(boolean incompleteExtraction) {
		this.incompleteExtraction = incompleteExtraction;
	}

	public void setLastGecoordinatesTimeToLiveInMinutes(int lastGecoordinatesTimeToLiveInMinutes) {
		this.lastGecoordinatesTimeToLiveInMinutes = lastGecoordinatesTimeToLiveInMinutes;
	}

	public void setLimitListItems(int limitListItems) {
		this.limitListItems = limitListItems;
	}

	public void setLimitListTasks(int limitListTasks) {
		this.limitListTasks = limitListTasks;
	}

	public void setLoadItensBatchSize(int loadItensBatchSize) {
		this.loadItensBatchSize = loadItensBatchSize;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setManagementPanelUrl(String managementPanelUrl) {
		this.managementPanelUrl = managementPanelUrl;
	}

	public void setMandatorySyncOnFirstDayOperation(boolean mandatorySyncOnFirstDayOperation) {
		this.mandatorySyncOnFirstDayOperation = mandatorySyncOnFirstDayOperation;
	}

	public void setMaxPercentageExternalStorageUsage(int maxPercentageExternalStorageUsage) {
		this.maxPercentageExternalStorageUsage = maxPercentageExternalStorageUsage;
	}

	public void setMaxRecordTimeForActivityTaskInMinutes(int maxRecordTimeForActivityTaskInMinutes) {
		this.maxRecordTimeForActivityTaskInMinutes = maxRecordTimeForActivityTaskInMinutes;
	}

	public void setMediaPartMaxSize(int mediaPartMaxSize) {
		this.mediaPartMaxSize = mediaPartMaxSize;
	}

	public void setMinimalVersionSupported(String minimalVersionSupported) {
		this.minimalVersionSupported = minimalVersionSupported;
	}

	public void setMustDownloadBackgroundImage(boolean mustDownloadBackgroundImage) {
		this.mustDownloadBackgroundImage = mustDownloadBackgroundImage;
	}

	public void setMustDownloadLogo1(boolean mustDownloadLogo1) {
		this.mustDownloadLogo1 = mustDownloadLogo1;
	}

	public void setMustDownloadLogo2(boolean mustDownloadLogo2) {
		this.mustDownloadLogo2 = mustDownloadLogo2;
	}

	public void setMustExecuteTaskByPriority(boolean mustExecuteTaskByPriority) {
		this.mustExecuteTaskByPriority = mustExecuteTaskByPriority;
	}

	public void setOnlyDoAutomaticSyncWhenAgentIsActiveToWork(boolean onlyDoAutomaticSyncWhenAgentIsActiveToWork) {
		this.onlyDoAutomaticSyncWhenAgentIsActiveToWork = onlyDoAutomaticSyncWhenAgentIsActiveToWork;
	}

	public void setOnlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork(boolean onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork) {
		this.onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork = onlyGetTrackingGeocoordinatesWhenAgentIsActiveToWork;
	}

	public void setOperationLogLimit(int operationLogLimit) {
		this.operationLogLimit = operationLogLimit;
	}

	public void setOrderByTasksForDesc(boolean orderByTasksForDesc) {
		this.orderByTasksForDesc = orderByTasksForDesc;
	}

	public void setOrdinationWayTask(int ordinationWayTask) {
		this.ordinationWayTask = ordinationWayTask;
	}

	public void setPaymentApiUrl(String paymentApiUrl) {
		this.paymentApiUrl = paymentApiUrl;
	}

	public void setPaymentWebUrl(String paymentWebUrl) {
		this.paymentWebUrl = paymentWebUrl;
	}

	public void setPhotoSectionFieldMaxSize(int photoSectionFieldMaxSize) {
		this.photoSectionFieldMaxSize = photoSectionFieldMaxSize;
	}

	public void setPhotoSyncInBackground(boolean photoSyncInBackground) {
		this.photoSyncInBackground = photoSyncInBackground;
	}

	public void setPort1(int port1) {
		this.port1 = port1;
	}

	public void setPort2(int port2) {
		this.port2 = port2;
	}

	public void setPort3(int port3) {
		this.port3 = port3;
	}

	public void setRadiusKmForRouting(int radiusKmForRouting) {
		this.radiusKmForRouting = radiusKmForRouting;
	}

	public void setRoutingMachineUrl(String routingMachineUrl) {
		this.routingMachineUrl = routingMachineUrl;
	}

	/**
	 * Stores any int unchecked. Only 1, 2 and 3 are recognised by the routing form checks; every
	 * other value makes both checks false.
	 */
	public void setRoutingOfFormType(int routingOfFormType) {
		this.routingOfFormType = routingOfFormType;
	}

	/**
	 * Switches which source field getUrlGeoPosition reads, geoPositionUrl or urlGeoPosition. It
	 * does not copy one field into the other.
	 */
	public void setSecureConnection(boolean secureConnection) {
		this.secureConnection = secureConnection;
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	public void setServletComplement(String servletComplement) {
		this.servletComplement = servletComplement;
	}

	public void setServletPort(int servletPort) {
		this.servletPort = servletPort;
	}

	public void setShouldDoRoutingWithRadius(boolean shouldDoRoutingWithRadius) {
		this.shouldDoRoutingWithRadius = shouldDoRoutingWithRadius;
	}

    public void setShowActivityType(boolean showActivityType) {
        this.showActivityType = showActivityType;
    }

	public void setShowAlertForNewTasks(boolean showAlertForNewTasks) {
		this.showAlertForNewTasks = showAlertForNewTasks;
	}

	public void setShowAlertIconOnTaskWithSomeExecution(boolean showAlertIconOnTaskWithSomeExecution) {
		this.showAlertIconOnTaskWithSomeExecution = showAlertIconOnTaskWithSomeExecution;
	}

	public void setShowAnaliticalQueryOptionInTask(boolean showAnaliticalQueryOptionInTask) {
		this.showAnaliticalQueryOptionInTask = showAnaliticalQueryOptionInTask;
	}

	public void setShowDashboards(boolean showDashboards) {
		this.showDashboards = showDashboards;
	}

	public void setShowEndDateInCreateTask(boolean showEndDateInCreateTask) {
		this.showEndDateInCreateTask = showEndDateInCreateTask;
	}

	public void setShowFilterPeopleAnaliticalQuery(boolean showFilterPeopleAnaliticalQuery) {
		this.showFilterPeopleAnaliticalQuery = showFilterPeopleAnaliticalQuery;
	}

	public void setShowFirstTaskOnlyData(boolean showFirstTaskOnlyData) {
		this.showFirstTaskOnlyData = showFirstTaskOnlyData;
	}

	public void setShowHeaderDataLocationAndTask(boolean showHeaderDataLocationAndTask) {
		this.showHeaderDataLocationAndTask = showHeaderDataLocationAndTask;
	}

	public void setShowMapOptionInTask(boolean showMapOptionInTask) {
		this.showMapOptionInTask = showMapOptionInTask;
	}

	public void setShowPendingHistoricalsToDelete(boolean showPendingHistoricalsToDelete) {
		this.showPendingHistoricalsToDelete = showPendingHistoricalsToDelete;
	}

	public void setShowQueriesButton(boolean showQueriesButton) {
		this.showQueriesButton = showQueriesButton;
	}

	public void setShowRoutesButton(boolean showRoutesButton) {
		this.showRoutesButton = showRoutesButton;
	}

	public void setShowWebRouter(boolean showWebRouter) {
		this.showWebRouter = showWebRouter;
	}

    public void setSizePackageSync(int sizePackageSync) {
        this.sizePackageSync = sizePackageSync;
    }

	public void setSyncModeTaskBeginHistorical(int syncModeTaskBeginHistorical) {
		this.syncModeTaskBeginHistorical = syncModeTaskBeginHistorical;
	}

	public void setSystemLogLimit(int systemLogLimit) {
		this.systemLogLimit = systemLogLimit;
	}

	public void setTaskExhibitionField1(String taskExhibitionField1) {
		this.taskExhibitionField1 = taskExhibitionField1;
	}

	public void setTaskExhibitionField2(String taskExhibitionField2) {
		this.taskExhibitionField2 = taskExhibitionField2;
	}

	public void setTaskExhibitionField3(String taskExhibitionField3) {
		this.taskExhibitionField3 = taskExhibitionField3;
	}

	public void setTaskExhibitionField4(String taskExhibitionField4) {
		this.taskExhibitionField4 = taskExhibitionField4;
	}

	public void setTaskExhibitionType(TasksExhibitionType taskExhibitionType) {
		this.taskExhibitionType = taskExhibitionType;
	}

	public void setTaskListGroupingField(String taskListGroupingField) {
		this.taskListGroupingField = taskListGroupingField;
	}

	public void setTimeOutGps(int timeOutGps) {
		this.timeOutGps = timeOutGps;
	}

	public void setTimeTimeOutConnection(int timeTimeOutConnection) {
		this.timeTimeOutConnection = timeTimeOutConnection;
	}

	public void setTransactionControlCompleteHistorical(int transactionControlCompleteHistorical) {
		this.transactionControlCompleteHistorical = transactionControlCompleteHistorical;
	}

    public void setTypeViewListItems(int typeViewListItems) {
        this.typeViewListItems = typeViewListItems;
    }

	public void setTypeViewListTasks(int typeViewListTasks) {
		this.typeViewListTasks = typeViewListTasks;
	}

	public void setUpdateTaskDateTimeOnRouting(boolean updateTaskDateTimeOnRouting) {
		this.updateTaskDateTimeOnRouting = updateTaskDateTimeOnRouting;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public void setUrlActivityImageDefault(String urlActivityImageDefault) {
		this.urlActivityImageDefault = urlActivityImageDefault;
	}

	public void setUrlActivityTypeImageDefault(String urlActivityTypeImageDefault) {
		this.urlActivityTypeImageDefault = urlActivityTypeImageDefault;
	}

	public void setUrlBaseFromHistoricals(String urlBaseFromHistoricals) {
		this.urlBaseFromHistoricals = urlBaseFromHistoricals;
	}

	public void setUrlBusiness(String urlBusiness) {
		this.urlBusiness = urlBusiness;
	}

	public void setUrlEmptyMedia(String urlEmptyMedia) {
		this.urlEmptyMedia = urlEmptyMedia;
	}

	/**
	 * getUrlGeoPosition reads this value only when secureConnection is false.
	 */
	public void setUrlGeoPosition(String urlGeoPosition) {
		this.urlGeoPosition = urlGeoPosition;
	}

	public void setUrlItemImageDefault(String urlItemImageDefault) {
		this.urlItemImageDefault = urlItemImageDefault;
	}

	public void setUrlLocationDataImageDefault(String urlLocationDataImageDefault) {
		this.urlLocationDataImageDefault = urlLocationDataImageDefault;
	}

	public void setUrlLocationImageDefault(String urlLocationImageDefault) {
		this.urlLocationImageDefault = urlLocationImageDefault;
	}

	public void setUrlLogo1(String urlLogo1) {
		this.urlLogo1 = urlLogo1;
	}

	public void setUrlLogo2(String urlLogo2) {
		this.urlLogo2 = urlLogo2;
	}

	public void setUrlMapImageDefault(String urlMapImageDefault) {
		this.urlMapImageDefault = urlMapImageDefault;
	}

	public void setUrlMasterGroupImageDefault(String urlMasterGroupImageDefault) {
		this.urlMasterGroupImageDefault = urlMasterGroupImageDefault;
	}

	public void setUrlSectionImageDefault(String urlSectionImageDefault) {
		this.urlSectionImageDefault = urlSectionImageDefault;
	}

	public void setUrlServlet(String urlServlet) {
		this.urlServlet = urlServlet;
	}

	public void setUrlSubgroupImageDefault(String urlSubgroupImageDefault) {
		this.urlSubgroupImageDefault = urlSubgroupImageDefault;
	}

	public void setUrlToDownloadBarcodeScannerAPK(String urlToDownloadBarcodeScannerAPK) {
		this.urlToDownloadBarcodeScannerAPK = urlToDownloadBarcodeScannerAPK;
	}

	public void setUrlToDownloadScanAPK(String urlToDownloadScanAPK) {
		this.urlToDownloadScanAPK = urlToDownloadScanAPK;
	}

	public void setUrlToDownloadSendSMSServiceApk(String urlToDownloadSendSMSServiceApk) {
		this.urlToDownloadSendSMSServiceApk = urlToDownloadSendSMSServiceApk;
	}

	public void setUrlToDownloadUMovMeLabelPrinter(String urlToDownloadUMovMeLabelPrinter) {
		this.urlToDownloadUMovMeLabelPrinter = urlToDownloadUMovMeLabelPrinter;
	}

	public void setUrlToDownloadUmovPrinterApk(String urlToDownloadUmovPrinterApk) {
		this.urlToDownloadUmovPrinterApk = urlToDownloadUmovPrinterApk;
	}

	public void setUsesSmallSizeForIconDownloads(boolean usesSmallSizeForIconDownloads) {
		this.usesSmallSizeForIconDownloads = usesSmallSizeForIconDownloads;
	}

	public void setValidateUserDisponibility(boolean validateUserDisponibility) {
		this.validateUserDisponibility = validateUserDisponibility;
	}

	public void setVideoSectionFieldMaxSize(int videoSectionFieldMaxSize) {
		this.videoSectionFieldMaxSize = videoSectionFieldMaxSize;
	}

	public void setViewTaskTypeLR(TaskViewType viewTaskTypeLR) {
		this.viewTaskTypeLR = viewTaskTypeLR;
	}

	public void setViewTypeTaskOnListOrGrid(ViewTaskOnListOrGridType viewTypeTaskOnListOrGrid) {
		this.viewTypeTaskOnListOrGrid = viewTypeTaskOnListOrGrid;
	}

	public void setWebRouterUrl(String webRouterUrl) {
		this.webRouterUrl = webRouterUrl;
	}

	public void setuMovActivityCreateTime(String uMovActivityCreateTime) {
		this.uMovActivityCreateTime = uMovActivityCreateTime;
	}
}
