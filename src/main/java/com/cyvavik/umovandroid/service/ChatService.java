/*
 * Opens a chat session for a task through the SendBird UI kit and handles chat push notifications.
 * loadChatData first requires a chat API URL and an agent JWT. It then uses chat credentials
 * already stored on the task, or posts the task token as JSON to the chat API and saves the
 * returned credentials back on the task. Either way the kit is initialized and the group channel
 * id is returned as the status data. A static flag shared by all instances keeps initialization to
 * once until it is cleared. Pushes mark a task as having unread messages, both in storage and on
 * the current in-memory task, then refresh the visible screen.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sendbird.android.SendBird;
import com.sendbird.uikit.SendBirdUIKit;
import com.sendbird.uikit.adapter.SendBirdUIKitAdapter;
import com.sendbird.uikit.interfaces.UserInfo;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.GeneralStatusAndMessage;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.chatapi.ChatApiRequest;
import com.cyvavik.umovandroid.model.chatapi.response.ChatApiResponse;
import com.cyvavik.umovandroid.model.chatapi.response.ChatNewMessageNotification;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import com.google.gson.Gson;

public class ChatService {
    private final Context context;
    private final Task task;
    private final AgentService agentService;
    private final SettingsProperties settingsProperties;
    private final TaskService taskService;
    private final SystemParameters systemParameters;
    private final Gson gson;

    /**
     * Static, so one initialization state is shared by every ChatService instance. It is cleared
     * by disconnectFromSendBird or setSandBirdStarted.
     */
    private static boolean sandBirdStarted;

    /**
     * Leaves the task null; processReceivedPush and disconnectFromSendBird do not read it.
     */
    public ChatService(Context context) {
        this(context, null);
    }

    public ChatService(Context context, Task task) {
        this.context = context;
        this.task = task;

        this.agentService = new AgentService(context);
        this.settingsProperties = new SettingsPropertiesService(context).getSettingsProperties();
        this.systemParameters = new SystemParametersService(context).getSystemParameters();
        this.taskService = new TaskService(context);
        this.gson = new Gson();
    }

    private String getChatApiDataToSend(Task task) {
        ChatApiRequest chatApiRequest = new ChatApiRequest();
        chatApiRequest.setToken(task.getTaskToken());

        return gson.toJson(chatApiRequest);
    }

    /**
     * Skipped entirely when already started, so a different token or user passed later has no
     * effect until the flag is cleared. The adapter captures token and user, while the nickname is
     * read from the current agent each time it is requested.
     */
    private void initSandBirdChat(final String token, final String user) {
        if (!sandBirdStarted) {
            SendBirdUIKit.init(new SendBirdUIKitAdapter() {
                @Override
                public String getAccessToken() {
                    return token;
                }

                @Override
                public String getAppId() {
                    return settingsProperties.getSandBirdAppId();
                }

                @Override
                public UserInfo getUserInfo() {
                    return new UserInfo() {
                        @Override
                        public String getUserId() {
                            return user;
                        }

                        @Override
                        public String getNickname() {
                            return agentService.getCurrentAgent().getName();
                        }

                        @Override
                        public String getProfileUrl() {
                            return null;
                        }
                    };
                }
            }, context);

            sandBirdStarted = true;
        }
    }

    public static void setSandBirdStarted(boolean sandBirdStarted) {
        ChatService.sandBirdStarted = sandBirdStarted;
    }

    /**
     * Clears the unread flag in storage by task token, and on the execution manager's current task
     * when one exists.
     */
    private void setTaskChatMessageAsRead(Task task) {
        taskService.setTaskNotReadChatMessageStatus(task.getTaskToken(), false);
        Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
        if (currentTask != null) {
            currentTask.setHasChatMessageNotRead(false);
        }
    }

    private void startSandBirdWithDataChatApi(GeneralStatusAndMessage chatParameters, String receivedDataAsString, Task task) {
        try {
            // Any exception from here on, including missing credentials or chat group in the
            // response, is caught and reported as a parse failure.
            ChatApiResponse chatApiResponse = gson.fromJson(receivedDataAsString, ChatApiResponse.class);
            // Credentials are saved on the task before init, so a later loadChatData call takes
            // the stored-credentials path without calling the API.
            updateTask(chatApiResponse, task);
            initSandBirdChat(chatApiResponse.getCredentials().getToken(), chatApiResponse.getCredentials().getUser());
            chatParameters.setOk(true);
            chatParameters.setData(chatApiResponse.getChatGroup().getId());  //returning group channel id as data for chat activity control
            setTaskChatMessageAsRead(task);
        } catch (Exception e) {
            e.printStackTrace();
            chatParameters.setOk(false);
            chatParameters.setMessage("Erro ao fazer o parse do JSON retornado pelo Chat Api");
        }
    }

    private void startSandBirdWithDataFromTask(GeneralStatusAndMessage chatParameters, Task task) {
        initSandBirdChat(task.getChatToken(), task.getChatUser());
        chatParameters.setOk(true);
        chatParameters.setData(task.getChatGroupChannel()); //returning group channel id as data for chat activity control
        setTaskChatMessageAsRead(task);
    }

    /**
     * All three of token, user and group channel must be non-empty; one missing value forces an
     * API call.
     */
    private boolean taskHasChatCredencials(Task task) {
        return !TextUtils.isEmpty(task.getChatToken()) && !TextUtils.isEmpty(task.getChatUser()) && !TextUtils.isEmpty(task.getChatGroupChannel());
    }

    private void updateCurrentScreen(ChatNewMessageNotification chatNewMessageNotification) {
        Activity curActivity = ViewController.getCurrentActivity();
        // Only these two screen types are refreshed. Any other current activity gets no update,
        // although storage was already changed.
        if (curActivity instanceof ActivityTasksMD) {
            ((ActivityTasksMD) curActivity).updateChatMessageStatusTaskList(chatNewMessageNotification.getToken(), true);
        } else if (curActivity instanceof TTActionBarActivity) {
            ((TTActionBarActivity) curActivity).updateChatStatusButton();
            ((TTActionBarActivity) curActivity).showSnackBarNewChatMessage();
        }
    }

    private void updateTask(ChatApiResponse chatApiResponse, Task task) {
        task.setChatToken(chatApiResponse.getCredentials().getToken());
        task.setChatUser(chatApiResponse.getCredentials().getUser());
        task.setChatGroupChannel(chatApiResponse.getChatGroup().getId());
        taskService.update(task);
    }

    public void disconnectFromSendBird() {
        if (sandBirdStarted) {
            // The flag is cleared right away, without waiting for the disconnect callback.
            SendBirdUIKit.disconnect(new SendBird.DisconnectHandler() {
                @Override
                public void onDisconnected() {
                                    /* Do nothing */
                }
            });
            sandBirdStarted = false;
        }
    }

    public GeneralStatusAndMessage loadChatData() {
        GeneralStatusAndMessage chatParameters = new GeneralStatusAndMessage();

        // Fails early without loading the JWT or touching the network when no API URL is
        // configured.
        if (TextUtils.isEmpty(settingsProperties.getChatApiUrl())) {
            chatParameters.setOk(false);
            chatParameters.setMessage("URL do Chat Api não localizada.");
            return chatParameters;
        }

        // Loads the JWT onto the current agent first, since the check below and the Authorization
        // header both read it from there.
        agentService.loadJwtTokenOnAgent();

        if (TextUtils.isEmpty(agentService.getCurrentAgent().getJwtToken())) {
            chatParameters.setOk(false);
            chatParameters.setMessage("Agente sem token JWT carregado.");
            return chatParameters;
        }

        // Stored credentials are preferred; the API is called only when any of them is missing.
        if (taskHasChatCredencials(task)) {
            startSandBirdWithDataFromTask(chatParameters, task);
        } else {
            // The connection timeout comes from system parameters. The JWT is sent as the
            // Authorization header value without a prefix.
            HttpConnector connector = new HttpConnector(context, systemParameters.getTimeTimeOutConnection());
            connector.setEncoding("UTF-8");
            connector.addRequestProperty("Content-Type", "application/json");
            connector.addRequestProperty("Accept", "application/json");
            connector.addRequestProperty("Authorization", agentService.getCurrentAgent().getJwtToken());
            String jsonDataToSend = getChatApiDataToSend(task);
            HttpConnectorResult httpConnectorResult = connector.connect(settingsProperties.getChatApiUrl(), jsonDataToSend, systemParameters.getTimeTimeOutConnection(), 0, false);

            if (httpConnectorResult.isSuccess()) {
                startSandBirdWithDataChatApi(chatParameters, httpConnectorResult.getReceivedDataAsString(), task);
            } else {
                chatParameters.setOk(false);
                chatParameters.setMessage("Não foi possível conectar com o Chat API.");
            }
        }

        return chatParameters;

    }

    /**
     * Parse or update errors are printed and swallowed, so a bad push leaves storage and screen
     * unchanged only if it fails before updateTask.
     */
    public void processReceivedPush(String dataToProcess) {
        try {
            ChatNewMessageNotification chatApiResponse = gson.fromJson(dataToProcess, ChatNewMessageNotification.class);

            updateTask(chatApiResponse);

            updateCurrentScreen(chatApiResponse);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTask(ChatNewMessageNotification chatNewMessageNotification) {
        taskService.setTaskNotReadChatMessageStatus(chatNewMessageNotification.getToken(), true);

        Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
        // The in-memory task is flagged only when its token equals the notification token, while
        // storage is updated for any token.
        if (currentTask != null && currentTask.getTaskToken().equals(chatNewMessageNotification.getToken())) {
            currentTask.setHasChatMessageNotRead(true);
        }
    }
}
