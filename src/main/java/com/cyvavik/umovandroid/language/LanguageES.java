/*
 * Supplies the Spanish text table. loadDictionary overrides the DefaultLanguage hook and returns a
 * fresh HashMap from dotted keys to display strings. Keys are grouped by a prefix naming the
 * screen or area (newUserRegistration, login, general, message, connection, tests,
 * translateresponse), and two values carry a {0} placeholder for an inserted parameter.
 */
package com.cyvavik.umovandroid.language;

import java.util.HashMap;

public class LanguageES extends DefaultLanguage
{

	/* (non-Javadoc)
	 * @see com.cyvavik.umovandroid.language.DefaultLanguage#loadDictionary()
	 */
	@Override
	protected HashMap<String, String> loadDictionary()
	{
		// A new map is built on every call, so each caller gets its own instance. HashMap.put
		// silently replaces an earlier value, so a key added twice keeps only its last text, and a
		// key left out here has no entry in this map.
		HashMap<String, String> dictionary = new HashMap<String, String>();
		
		// Shown when registering an agent fails, telling the user to check whether the user
		// already exists.
		dictionary.put("api.cantInsertOrUpdateAgent", "No se puede registrar. Compruebe que el usuario ya existe.");
		
		// Labels and validation messages for the sign-up form. The two "allFields..." messages
		// differ: one asks for every field, the other only for those marked with *.
		dictionary.put("newUserRegistration.title", "Nuevo registro");
		dictionary.put("newUserRegistration.workspace", "Ambiente");
		dictionary.put("newUserRegistration.user", "Usuario");
		dictionary.put("newUserRegistration.password", "Contraseña");
		dictionary.put("newUserRegistration.confirmPassword", "Confirmar seña");
		dictionary.put("newUserRegistration.email", "Email");
		dictionary.put("newUserRegistration.idd", "DDI");
		dictionary.put("newUserRegistration.ddd", "DDD");
		dictionary.put("newUserRegistration.phone", "Teléfono");
		dictionary.put("newUserRegistration.enterprise", "Empresa");
		dictionary.put("newUserRegistration.allFieldsMustBeFilledMessage", "Debes completar todos los campos.");
		dictionary.put("newUserRegistration.invalidPasswordConfirmationMessage", "Las contraseñas ingresadas son diferentes.");
		dictionary.put("newUserRegistration.invalidEmailMessage", "Formato de correo inválido.");
		dictionary.put("newUserRegistration.invalidPhone", "Teléfono inválido.");
		dictionary.put("newUserRegistration.allFieldsMandatoryMustBeFilledMessage", "Debes completar los campos obligatorios marcados con *.");
		
		// Login screen labels reuse words from the registration form but sit under their own keys,
		// so each can be changed alone.
		dictionary.put("login.placeholder.user", "Usuario");
		dictionary.put("login.placeholder.workspace", "Ambiente");
		dictionary.put("login.placeholder.password", "Contraseña");
		dictionary.put("login.signUp", "No estoy registrado");
		dictionary.put("login.forgotMyPassword", "Olvide mi contraseña");
		dictionary.put("forgotMyPassword.instructionsHeader", "Complete los campos a continuación para restablecer su contraseña:");
		
		// Shared words used across screens, such as button captions and yes/no answers.
		dictionary.put("general.enter", "Iniciar sesión");
		dictionary.put("general.exit", "Salir");
		dictionary.put("general.ok", "Ok");
		dictionary.put("general.online", "Online");
		dictionary.put("general.offline", "Offline");
		dictionary.put("general.login", "Login");
		dictionary.put("general.message", "Mensaje");
		dictionary.put("general.yes", "Sí");
		dictionary.put("general.no", "No");
		dictionary.put("general.cancel", "Cancelar");
		dictionary.put("general.version", "Versión");
		dictionary.put("general.back", "Vuelve");
		dictionary.put("general.enterWithFacebook", "Iniciar sesión con Facebook");
		// The value ends with a space, so text appended after it stays separated.
		dictionary.put("general.historicalsWithItemsDuplicate", "Historias de artículos ");
		dictionary.put("general.clearHistoricalsWithItemsDuplicate", "¿Está seguro de que desea eliminar este historial de elementos recopilados?");
		
		dictionary.put("message.invalidLogin", "Ingreso invalido.");
		dictionary.put("message.allFieldsMustBeFilled", "Todos los campos deben ser llenados.");
		// Tells the user the expected persona.ambiente layout: a person part and a workspace part
		// joined by a dot.
		dictionary.put("message.incorrectFormatLogin", "Formato de inicio de sesión no válido. Utilice el formato persona.ambiente.");
		dictionary.put("message.loginInvalidChars", "¡Inicie sesión con caracteres no válidos!");
		dictionary.put("message.passwordInvalidChars", "¡Contraseña con caracteres inválidos!");
		dictionary.put("message.userAndPassword", "Nombre de usuario y contraseña");
		// Ends with ": " so the names of the missing fields can be appended right after it.
		dictionary.put("message.incompleteData", "Datos incompletos. Debes completar el (los) campo (s): ");
		dictionary.put("message.incorrectUser", "¡Usuario incorrecto!");
		dictionary.put("message.incorrectPassword", "¡Contraseña incorrecta!");
		dictionary.put("message.systemHasPendingData", "El sistema tiene datos de envío pendientes o tareas incompletas. ¡Ingrese al sistema con el inicio de sesión de la persona actual y realice una sincronización o cancele las tareas en curso!");
		dictionary.put("message.workspaceMustBeFill", "Se debe completar el campo de entorno.");
		dictionary.put("message.dataPreparing", "Preparando datos...");
		dictionary.put("message.dataTransferring", "Sincronizando...");
		dictionary.put("connection.retrying", "Reintentando...");
		dictionary.put("message.dataExtracting", "Extrayendo datos...");
		dictionary.put("message.ending", "Refinamiento...");
		dictionary.put("message.processing", "Processando...");
		dictionary.put("message.confirmCancelSync", "¿Cancelar sincronización?");
		dictionary.put("message.unknowConnectionError", "Sin conexión a Internet");
		dictionary.put("message.dataProcessing", "Procesando datos...");
		// {0} marks where a parameter goes when the text is formatted with arguments.
		dictionary.put("connection.part", "Parte {0}");
		
		dictionary.put("login.label.login", "Login:");
		dictionary.put("login.label.password", "contraseña:");
		dictionary.put("login.label.authenticationType", "Autenticación:");
		dictionary.put("login.action.changePerson", "Limpiar");
		dictionary.put("confirmClearLogin.confirmClearLogin", "¿Confirma la limpieza de los datos?");	
		
		dictionary.put("login.action.communicationtest", "Prueba...");
		
		dictionary.put("communicationTest.status", "Status:");
		dictionary.put("communicationTest.info", "Información:");
		dictionary.put("communicationTest.currentUrl", "Actual:");
		
		// Keys are this prefix plus a response code, with timeout, default and error as named
		// entries. A code not listed here has no entry of its own.
		dictionary.put("translateresponse.timeout", "Se excedió el tiempo de espera. Inténtalo de nuevo.");
		dictionary.put("translateresponse.0", "¡Red sin señal! Intenta sincronizar de nuevo.");
		dictionary.put("translateresponse.404", "¡El servidor no respondió! Intenta sincronizar de nuevo.");
		dictionary.put("translateresponse.500", "Error del Servidor. Contacta con la central.");
		dictionary.put("translateresponse.502", "No se pudo encontrar el servidor. Inténtalo de nuevo.");
		dictionary.put("translateresponse.default", "Error de tiempo. Contacta con la central.");
		dictionary.put("translateresponse.error", "Error");
		
		// Labels for the diagnostics screen, covering the network and GPS tests and external
		// storage figures, with space given in GB.
		dictionary.put("tests.about", "Sobre la Aplicación");
		dictionary.put("tests.testnetwork", "Prueba la red");
		dictionary.put("tests.testgps", "Prueba de GPS (API nativa)");
		dictionary.put("tests.testgpsgoogleplayservices", "Prueba de GPS (Google Play Services)");
		dictionary.put("tests.coordinates", "Coordenadas:");
		dictionary.put("tests.sendgpsserver", "URL:");
		dictionary.put("tests.fail", "HA FALLADO");
		dictionary.put("tests.capturecoordinates", "Captura de coordenadas...");
		dictionary.put("tests.sendingcoordinates", "Prueba de envío de coordenadas...");
		dictionary.put("tests.title", "Información");
		dictionary.put("tests.request", "GPS: ");
		dictionary.put("tests.externalStorageStatus", "Status do Almacenamiento Externo");
		dictionary.put("tests.totalSpace", "Espacio total (GB):");
		dictionary.put("tests.freeSpace", "Espacio libre (GB):");
		dictionary.put("tests.usagePercentage", "Porcentaje de uso:");
		
		// One message per stage of a network request, from building the URL to reading the
		// response.
		dictionary.put("connection.error.url", "No se pudo crear la URL");
		dictionary.put("connection.error.openConnection", "No se pudo conectar a la red");
		dictionary.put("connection.error.sendData", "No se pudieron enviar datos a través de la red.");
		dictionary.put("connection.error.receiveData", "No se pudieron leer los datos recibidos");
		dictionary.put("connection.error.responseCode", "No se pudo obtener el resultado de la conexión");
		dictionary.put("connection.error.responseMessage", "No se pudo obtener el mensaje de conexión");
		dictionary.put("connection.error.details", "Detalles adicionales");
		dictionary.put("connection.error.confirmTasks", "Los datos no se pudieron sincronizar. Comprueba tu conexión e inténtalo más tarde");
		
		// {0} receives a parameter after the label.
		dictionary.put("datacheking.unfilledItems", "Ítems no completados: {0}");

		// Handed back to the DefaultLanguage caller; this class keeps no reference to the map.
		return dictionary;
	}
}
