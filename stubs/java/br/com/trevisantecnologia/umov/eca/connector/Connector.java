package br.com.trevisantecnologia.umov.eca.connector;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): a connector as the central server defines it. The type says where it runs: TYPE_LOCAL in
 * the app, TYPE_REMOTE over HTTP at its URL, TYPE_INTERNAL inside the platform; the return type is
 * the kind of value it answers ('A' text, 'N' number, 'L' list, 'Z' only true or false).
 */
public interface Connector {

    char TYPE_LOCAL = '0';
    char TYPE_REMOTE = '1';
    char TYPE_INTERNAL = '2';

    long getId();

    String getDescription();

    Character getType();

    char getReturnType();

    Long getSuccessfulReturnCode();

    String getErrorMessage();

    String getDefaultReturnError();

    String getUrl();

    boolean isHashTokenParsingEnable();

    boolean isUseAuthorizationCode();

    String getAuthenticationData();

    int getDataReceivedEncoding();
}
