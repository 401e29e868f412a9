/*
 * Holds the app's texts by key in its default language and answers lookups. The constructor builds
 * the default map first and then calls loadDictionary, which a language subclass overrides to
 * return its own entries; getValue reads that map and falls back to the default one for a key it
 * lacks. Because loadDictionary runs inside this constructor, an override runs before the
 * subclass's own fields are initialized and must not rely on them. Keys are dotted names grouped
 * by screen or area, and values may hold numbered placeholders such as {0} and {1}.
 */
package com.cyvavik.umovandroid.language;

import java.util.HashMap;

/**
 * Dictionary of the app's texts in its default language, Portuguese. A language class extends it
 * and returns its own texts from loadDictionary; a key it leaves out is read from this one.
 * Texts with {0}, {1}... are filled with the parameters of LanguageService.getValue.
 */
public class DefaultLanguage
{
	/**
	 * Every default text; built once per instance and only read afterwards.
	 */
	private final HashMap<String, String> defaultDictionary;
	/**
	 * The language's own entries; in this base class it is the very same map object as
	 * defaultDictionary.
	 */
	private final HashMap<String, String> dictionary;

	public DefaultLanguage()
	{
		// Must run first: the base loadDictionary returns this field, so swapping the two lines
		// would leave dictionary null and every getValue would throw a NullPointerException.
		this.defaultDictionary = loadDefaultDictionary();
		this.dictionary = loadDictionary();
	}

	/**
	 * Text of the key in this language, or null when neither this dictionary nor the default one
	 * has it.
	 */
	public String getValue(String key)
	{
		// For example a subclass whose map holds only "general.yes" answers that key with its own
		// text and answers "general.no" with the default text.
		String value = dictionary.get(key);
		if (value == null)
		{
			// A key stored with a null value in the language map also falls back here, since
			// HashMap.get returns null for both a missing key and a null value.
			value = defaultDictionary.get(key);
		}
		return value;
	}

	/**
	 * The entries of this language; subclasses return their own.
	 */
	protected HashMap<String, String> loadDictionary()
	{
		// In the base class both lookups in getValue hit the same map, so the fallback never finds
		// anything extra.
		return defaultDictionary;
	}

	private HashMap<String, String> loadDefaultDictionary()
	{
		// A new map on each call; later puts with a key already present would replace the earlier
		// text, so each key is meant to appear once.
		HashMap<String, String> dictionary = new HashMap<String, String>();

		// Text for the case where the server refuses to create or update the agent during sign-up.
		dictionary.put("api.cantInsertOrUpdateAgent", "Não foi possível cadastrar. Verifique se o usuário já existe.");

		// Labels of the new-user registration form, followed by its validation messages for empty,
		// mismatched, badly formatted and mandatory fields.
		dictionary.put("newUserRegistration.title", "Novo cadastro");
		dictionary.put("newUserRegistration.workspace", "Ambiente");
		dictionary.put("newUserRegistration.user", "Usuário");
		dictionary.put("newUserRegistration.password", "Senha");
		dictionary.put("newUserRegistration.confirmPassword", "Confirmar senha");
		dictionary.put("newUserRegistration.email", "E-mail");
		dictionary.put("newUserRegistration.idd", "DDI");
		dictionary.put("newUserRegistration.ddd", "DDD");
		dictionary.put("newUserRegistration.phone", "Telefone");
		dictionary.put("newUserRegistration.enterprise", "Empresa");
		dictionary.put("newUserRegistration.allFieldsMustBeFilledMessage", "Você deve preencher todos os campos.");
		dictionary.put("newUserRegistration.invalidPasswordConfirmationMessage", "As senhas informadas são diferentes.");
		dictionary.put("newUserRegistration.invalidEmailMessage", "Formato de e-mail inválido.");
		dictionary.put("newUserRegistration.invalidPhone", "Telefone inválido.");
		dictionary.put("newUserRegistration.allFieldsMandatoryMustBeFilledMessage", "Você deve preencher os campos obrigatórios marcados com *.");

		// Placeholders, labels and actions of the login screen, then the forgot-password header
		// and the confirmations for clearing login data or all data.
		dictionary.put("login.placeholder.user", "Usuário");
		dictionary.put("login.placeholder.workspace", "Ambiente");
		dictionary.put("login.placeholder.password", "Senha");
		dictionary.put("login.signUp", "Não sou cadastrado");
		dictionary.put("login.forgotMyPassword", "Esqueci minha senha");
		dictionary.put("login.label.login", "Login:");
		dictionary.put("login.label.password", "Senha:");
		dictionary.put("login.label.authenticationType", "Autenticação:");
		dictionary.put("login.action.changePerson", "Limpar");
		dictionary.put("login.action.communicationtest", "Teste...");
		dictionary.put("forgotMyPassword.instructionsHeader", "Preencha os campos abaixo para redefinir sua senha:");
		dictionary.put("confirmClearLogin.confirmClearLogin", "Confirma a limpeza dos dados de login?");
		dictionary.put("confirmClearLogin.confirmClearData", "Confirma a limpeza dos dados?");

		// Labels for the agent's own fields.
		dictionary.put("agent.email", "E-mail");
		dictionary.put("agent.name", "Nome");
		dictionary.put("agent.idiom", "Idioma");
		dictionary.put("agent.alternativeIdentifier", "Identificador alternativo");
		// Generates ten keys, person.customField1 through person.customField10; for i = 3 the key
		// is "person.customField3" and the same number appears inside the text.
		for (int i = 1; i <= 10; i++)
		{
			dictionary.put("person.customField" + i, "Campo personalizado " + i + " da pessoa");
		}

		// Labels for each field of a location record, from its codes through address, phones,
		// email, notes, geocoordinate and icon.
		dictionary.put("local.id", "Código");
		dictionary.put("local.alternativeId", "Identificador alternativo");
		dictionary.put("local.description", "Descrição");
		dictionary.put("local.corporateName", "Razão social");
		dictionary.put("local.streetType", "Tipo de logradouro");
		dictionary.put("local.street", "Logradouro");
		dictionary.put("local.addressNumber", "Número");
		dictionary.put("local.streetComplement", "Complemento");
		dictionary.put("local.neighborhood", "Bairro");
		dictionary.put("local.city", "Cidade");
		dictionary.put("local.state", "Estado");
		dictionary.put("local.country", "País");
		dictionary.put("local.zipCode", "CEP");
		dictionary.put("local.ddiPhone", "DDI do telefone");
		dictionary.put("local.dddPhone", "DDD do telefone");
		dictionary.put("local.phoneNumber", "Telefone");
		dictionary.put("local.ddiCellphone", "DDI do celular");
		dictionary.put("local.dddCellphone", "DDD do celular");
		dictionary.put("local.cellphoneNumber", "Celular");
		dictionary.put("local.email", "E-mail");
		dictionary.put("local.obs", "Observação");
		dictionary.put("local.geoCoordinate", "Geocoordenada");
		dictionary.put("local.icon", "Ícone");
		// Same loop for locations: local.customField1 through local.customField10, each text
		// carrying its own number.
		for (int i = 1; i <= 10; i++)
		{
			dictionary.put("local.customField" + i, "Campo personalizado " + i + " do local");
		}

		// Texts shared by many screens. HashMap keys are case-sensitive, so "general.ok" and
		// "general.OK" are two separate entries with different texts.
		dictionary.put("general.enter", "Entrar");
		dictionary.put("general.exit", "Sair");
		dictionary.put("general.ok", "Ok");
		dictionary.put("general.OK", "OK");
		dictionary.put("general.online", "Online");
		dictionary.put("general.offline", "Offline");
		dictionary.put("general.login", "Login");
		dictionary.put("general.message", "Mensagem");
		dictionary.put("general.messages", "Mensagens");
		dictionary.put("general.noMessages", "Nenhuma mensagem.");
		dictionary.put("general.yes", "Sim");
		dictionary.put("general.no", "Não");
		dictionary.put("general.cancel", "Cancelar");
		dictionary.put("general.version", "Versão");
		dictionary.put("general.appVersion", "Versão do aplicativo");
		dictionary.put("general.back", "Voltar");
		dictionary.put("general.enterWithFacebook", "Entrar com Facebook");
		// This text ends with a space, and getValue returns it unchanged, space included.
		dictionary.put("general.historicalsWithItemsDuplicate", "Históricos de itens ");
		dictionary.put("general.clearHistoricalsWithItemsDuplicate", "Tem certeza de que deseja excluir este histórico de itens coletados?");
		dictionary.put("general.collectedItems", "Itens coletados");
		dictionary.put("general.noneOfPreviousOption", "Nenhuma das opções anteriores");
		dictionary.put("general.execute", "Executar");
		dictionary.put("general.data", "Dados");
		dictionary.put("general.map", "Mapa");
		dictionary.put("general.pictures", "Fotos");
		dictionary.put("general.picture", "Foto");
		dictionary.put("general.delete", "Excluir");
		dictionary.put("general.activitiesType", "Tipos de atividade");
		dictionary.put("general.synchronize", "Sincronizar");
		dictionary.put("general.sync", "Sincronizar");
		dictionary.put("general.router", "Roteirizador");
		dictionary.put("general.messageSyncSuccessfully", "Sincronização realizada com sucesso.");
		dictionary.put("general.finalizeActivity", "Finalizar atividade");
		dictionary.put("general.cancelActivity", "Cancelar atividade");
		dictionary.put("general.settingsKeyboard", "Tipo de teclado");
		dictionary.put("general.startDate", "Data de início");
		dictionary.put("general.finishDate", "Data de término");
		dictionary.put("general.where", "Onde");
		dictionary.put("general.add", "Adicionar");
		dictionary.put("general.details", "Detalhes");
		// Confirmation prompt for a cancel that requires typing a code, and the message for a
		// wrong code.
		dictionary.put("general.confirmCancelCodeMessage", "Para confirmar o cancelamento, digite o código abaixo:");
		dictionary.put("general.wrongCode", "Código incorreto.");
		dictionary.put("general.clear", "Limpar");
		dictionary.put("general.showSummaryOfInformedData", "Resumo dos dados informados");
		dictionary.put("general.confirmSync", "Deseja sincronizar agora?");
		dictionary.put("general.selectAtLeastOneActivityTaskToDelete", "Selecione ao menos uma atividade para excluir.");
		dictionary.put("general.confirmDeleteSelectedActivitiesTask", "Confirma a exclusão das atividades selecionadas?");
		dictionary.put("general.drawSomethingToSave", "Desenhe algo antes de salvar.");
		dictionary.put("general.confirmExit", "Deseja realmente sair?");
		dictionary.put("general.try", "Tentar");
		dictionary.put("general.applyFilters", "Aplicar filtros");
		dictionary.put("general.dofilter", "Filtrar");
		// Shown when an activity is opened before the work journey is started.
		dictionary.put("general.mustStartJourney", "É necessário iniciar a jornada de trabalho antes de executar esta atividade.");

		// Two keys with no dotted prefix, for tasks that are not yet available.
		dictionary.put("availableSoon", "Disponível em breve");
		dictionary.put("availableTaskAfterExecutePrior", "Disponível após executar a tarefa anterior");

		// Names of the selectable languages on the settings screen, written in the default
		// language.
		dictionary.put("settings.language.language", "Idioma");
		dictionary.put("settings.language.english", "Inglês");
		dictionary.put("settings.language.portuguese", "Português");
		dictionary.put("settings.language.spanish", "Espanhol");

		// Entries of the main menu.
		dictionary.put("menu.dashboards", "Painéis");
		dictionary.put("menu.pendingHistoricalsToSend", "Históricos pendentes de envio");
		dictionary.put("menu.queries", "Consultas");
		dictionary.put("menu.guide", "Guia");
		dictionary.put("menu.tasks", "Tarefas");
		dictionary.put("menu.locals", "Locais");

		// Actions offered on the task list.
		dictionary.put("listTasks.action.createNewLocal", "Criar novo local");
		dictionary.put("listTasks.action.includeTask", "Incluir tarefa");

		// Titles for the query screens.
		dictionary.put("queries.analiticalQuery", "Consulta analítica");
		dictionary.put("queries.customFields", "Campos personalizados");
		dictionary.put("onlineQuery.title", "Consultas online");

		// Texts of the task list, the activity orientation, the new-task search options, the item
		// search and the task header.
		dictionary.put("screen.tasks.no.tasks", "Nenhuma tarefa.");
		dictionary.put("screen.activity.orientation", "Orientação");
		dictionary.put("screen.includeNewTask.search", "Pesquisar");
		dictionary.put("screen.includeNewTask.locationDescription", "Descrição do local");
		dictionary.put("screen.includeNewTask.full", "Completa");
		dictionary.put("screen.includeNewTask.idAndDescription", "Código e descrição");
		dictionary.put("screen.includeNewTask.searchBy", "Pesquisar por");
		dictionary.put("includeNewTask.radioCreateNewLocal", "Criar novo local");
		dictionary.put("screen.items.search", "Pesquisar itens");
		dictionary.put("screen.items.search.result.title", "Resultado da pesquisa");
		dictionary.put("screen.task.type", "Tipo de tarefa");
		dictionary.put("screen.task.header.location", "Local");
		dictionary.put("screen.task.header.task", "Tarefa");
		dictionary.put("searchItemByAlternativeCode.resultTitle", "Resultado da pesquisa");

		// The placeholder {0} receives a value given as a parameter to LanguageService.getValue;
		// the following key is the variant with no placeholder.
		dictionary.put("task.priorityInformation", "Existe uma tarefa com prioridade maior que deve ser executada antes: {0}");
		dictionary.put("task.priorityInformation.moreTasks", "Existem tarefas com prioridade maior que devem ser executadas antes.");
		dictionary.put("task.observation", "Observação");
		dictionary.put("task.searchTasks", "Pesquisar tarefas");
		dictionary.put("task.action.analiticalQuery", "Consulta analítica");
		dictionary.put("task.action.viewCustomField", "Campos personalizados");
		dictionary.put("task.action.execute", "Executar");
		dictionary.put("task.action.edit.local", "Editar local");

		// Buttons and confirmations while executing an activity and its sections and item lists.
		dictionary.put("activity.fields.next", "Próximo");
		dictionary.put("activity.fields.save", "Salvar");
		dictionary.put("criteriaSectionActivity.action.go", "Próxima seção");
		dictionary.put("confirmFinalizeActivity.confirmFinalizeActivity", "Confirma a finalização da atividade?");
		dictionary.put("item.sectionFieldsOnListItemsNotAppliedMessage", "Existem respostas nos campos da lista de itens que ainda não foram aplicadas. Deseja continuar?");
		dictionary.put("items.mixNotFound", "Nenhum mix de itens encontrado para esta seção.");

		// Image component sources, list selection prompt and keyboard layout names.
		dictionary.put("component.image.signature", "Assinatura");
		dictionary.put("component.image.camera", "Câmera");
		dictionary.put("component.image.gallery", "Galeria");
		dictionary.put("field.list.select", "Selecione");
		dictionary.put("keyboard.layout.alpha", "Alfanumérico");
		dictionary.put("keyboard.layout.numeric", "Numérico");
		dictionary.put("datacheking.shareData", "Compartilhar dados");
		// {0} takes the number of unfilled items.
		dictionary.put("datacheking.unfilledItems", "Itens não preenchidos: {0}");

		// Messages for the location providers: a simulated location, all providers off, and a
		// provider that an activity requires.
		dictionary.put("gps.message.fakeGps", "Foi detectado o uso de uma localização falsa. Desative o aplicativo de localização simulada e tente novamente.");
		dictionary.put("gps.message.allProvidersIsDisabled", "Todos os provedores de localização estão desativados. Ative a localização do aparelho.");
		dictionary.put("gps.message.gpsProviderIsMandatory", "É obrigatório ativar o GPS do aparelho para executar esta atividade.");
		dictionary.put("gps.message.networkProviderIsMandatory", "É obrigatório ativar a localização por rede para executar esta atividade.");
		dictionary.put("gps.message.verifyConnectedNetworkMessage", "Verifique se o aparelho está conectado a uma rede.");

		// Messages of the geocoordinate capture: connection failure, waiting, a location without
		// coordinates, retry prompts and capture failures.
		dictionary.put("geoPosition.error.makeConnection", "Não foi possível conectar ao servidor de GPS.");
		dictionary.put("geoCoordinate.waitCapture", "Aguarde a captura da geocoordenada...");
		dictionary.put("geoCoordinate.locationWithoutGeocoordinate", "Este local não possui geocoordenada nem endereço.");
		dictionary.put("geoCoordinate.mandatoryTryAgain", "Não foi possível capturar a geocoordenada, que é obrigatória. Deseja tentar novamente?");
		dictionary.put("geoCoordinate.tryAgain", "Não foi possível capturar a geocoordenada. Deseja tentar novamente?");
		dictionary.put("geoCoordinate.cantCaptureWithoutTime", "Não foi possível capturar a geocoordenada.");
		// {0} is a time in milliseconds, as the text itself names the unit.
		dictionary.put("geoCoordinate.cantCapture", "Não foi possível capturar a geocoordenada em {0} milissegundos.");
		// Shown when no location provider can be used at all.
		dictionary.put("geoCoordinate.noProviderError", "Nenhum provedor de localização disponível.");

		// Messages for login validation, sync progress and storage errors.
		dictionary.put("message.invalidLogin", "Login inválido.");
		dictionary.put("message.allFieldsMustBeFilled", "Todos os campos devem ser preenchidos.");
		dictionary.put("message.incorrectFormatLogin", "Formato de login inválido. Use o formato pessoa.ambiente.");
		dictionary.put("message.loginInvalidChars", "Login com caracteres inválidos!");
		dictionary.put("message.passwordInvalidChars", "Senha com caracteres inválidos!");
		dictionary.put("message.userAndPassword", "Usuário e senha");
		// The text ends with a colon and a space, returned unchanged by getValue.
		dictionary.put("message.incompleteData", "Dados incompletos. Você deve preencher o(s) campo(s): ");
		dictionary.put("message.incorrectUser", "Usuário incorreto!");
		dictionary.put("message.incorrectPassword", "Senha incorreta!");
		dictionary.put("message.systemHasPendingData", "O sistema possui dados pendentes de envio ou tarefas incompletas. Entre no sistema com o login da pessoa atual e faça uma sincronização ou cancele as tarefas em andamento!");
		dictionary.put("message.workspaceMustBeFill", "O campo ambiente deve ser preenchido.");
		dictionary.put("message.dataPreparing", "Preparando dados...");
		dictionary.put("message.dataTransferring", "Sincronizando...");
		dictionary.put("message.dataExtracting", "Extraindo dados...");
		dictionary.put("message.ending", "Finalizando...");
		dictionary.put("message.processing", "Processando...");
		dictionary.put("message.confirmCancelSync", "Cancelar a sincronização?");
		dictionary.put("message.unknowConnectionError", "Sem conexão com a internet");
		dictionary.put("message.dataProcessing", "Processando dados...");
		dictionary.put("message.sdCardError", "O cartão de memória não está disponível.");
		dictionary.put("message.createUmovDirectoryError", "Não foi possível criar o diretório do aplicativo.");
		// Messages about tasks running at the same time, incomplete tasks, missing sections and
		// item searches.
		dictionary.put("message.dontExecuteSimultaneousTask", "Não é permitido executar tarefas simultaneamente. Existe uma tarefa em execução:");
		dictionary.put("message.taskIncomplete", "Existe uma tarefa incompleta:");
		dictionary.put("message.noSectionForSelectedActivity", "Não há seções para a atividade selecionada.");
		dictionary.put("message.noItems", "Nenhum item encontrado.");
		// {0} takes the limit on the number of items a search returns.
		dictionary.put("message.itensLimit", "A pesquisa foi limitada a {0} itens.");
		dictionary.put("message.itemNotFound", "Item não encontrado.");
		// Field validation messages; the length messages take their limit in {0}.
		dictionary.put("message.nullAcceptsError", "Preenchimento obrigatório do campo:");
		dictionary.put("message.invalidFieldValueError", "Valor inválido no campo:");
		dictionary.put("message.errorFieldSizeMinimumLenght", "O tamanho mínimo do campo é {0}.");
		dictionary.put("message.errorIntegerLenght", "O número máximo de dígitos inteiros é {0}.");
		dictionary.put("message.errorDecimalLenght", "O número máximo de casas decimais é {0}.");
		// Summary of data waiting to be sent. Each kind has a pair of keys: a singular text with
		// the count written as 1 and a plural text that takes the count in {0}.
		dictionary.put("message.thereIsPendingSendingData.wantToSend", "Existem dados pendentes de envio. Deseja enviá-los agora?");
		dictionary.put("message.thereIsPendingSendingData.task", "1 tarefa");
		dictionary.put("message.thereIsPendingSendingData.tasks", "{0} tarefas");
		dictionary.put("message.thereIsPendingSendingData.activity", "1 atividade");
		dictionary.put("message.thereIsPendingSendingData.activities", "{0} atividades");
		dictionary.put("message.thereIsPendingSendingData.field", "1 campo");
		dictionary.put("message.thereIsPendingSendingData.fields", "{0} campos");
		dictionary.put("message.thereIsPendingSendingData.photo", "1 foto");
		dictionary.put("message.thereIsPendingSendingData.photos", "{0} fotos");
		dictionary.put("message.thereIsPendingSendingData.gps", "1 posição de GPS");
		dictionary.put("message.thereIsPendingSendingData.gpss", "{0} posições de GPS");
		dictionary.put("message.thereIsPendingSendingData.local", "1 local");
		dictionary.put("message.thereIsPendingSendingData.locals", "{0} locais");
		dictionary.put("message.thereIsPendingSendingData.createdTask", "1 tarefa criada");
		dictionary.put("message.thereIsPendingSendingData.createdTasks", "{0} tarefas criadas");
		// Messages for sync results, image downloads, section order and linked items.
		dictionary.put("message.sync.newTasks", "Novas tarefas recebidas.");
		dictionary.put("message.downloadingImage", "Baixando imagem...");
		dictionary.put("message.errorSearchPreSectionException", "Erro ao pesquisar a seção anterior: ");
		// Two placeholders: {0} takes the section that must come first and {1} the section that
		// depends on it.
		dictionary.put("message.previousSectionNotExecuted", "A seção \"{0}\" deve ser executada antes da seção \"{1}\".");
		dictionary.put("message.itemsNotLinked", "Não há itens vinculados à tarefa ou ao local.");
		dictionary.put("message.groupsNotLinked", "Não há grupos de itens vinculados à tarefa ou ao local.");
		dictionary.put("message.mustSyncActivityWaitingOnlineValidation", "Existe uma atividade aguardando validação online. Sincronize antes de continuar.");
		// Messages for invalid dates, skipped sections, missing tasks, photos still uploading and
		// helper apps that must be installed.
		dictionary.put("message.error.newtask.invaliddatehour", "Data e hora inválidas.");
		dictionary.put("message.incompleteSectionsMandatoryNoWithAlert", "As seções abaixo não foram executadas:");
		dictionary.put("message.goAhead", "Deseja continuar?");
		dictionary.put("message.taskNotFound", "Tarefa não encontrada.");
		dictionary.put("message.photoSyncExecution", "Existem fotos sendo enviadas. Aguarde o término do envio.");
		dictionary.put("message.downloadumovprinter.wanttodownloadandinstall", "Para imprimir é necessário o aplicativo de impressão. Deseja baixá-lo e instalá-lo?");
		dictionary.put("message.downloadbarcodescanner.wanttodownloadandinstall", "Para ler códigos de barras é necessário o aplicativo leitor. Deseja baixá-lo e instalá-lo?");
		dictionary.put("message.locationSearchEmptyDescription", "Informe a descrição do local para pesquisar.");
		dictionary.put("message.errorSaveHistoric", "Erro ao salvar o histórico: ");
		// {0} follows the colon directly with no space, so any spacing has to come from the value
		// passed in.
		dictionary.put("message.ancestorActivitiesNotExecuted", "Esta atividade só pode ser executada após a execução das atividades:{0}");
		dictionary.put("message.obstructiveActivitiesExecuted", "Esta atividade não pode mais ser executada, pois já foram executadas as atividades:{0}");
		// Shown when a section allows only one item to be filled.
		dictionary.put("message.sectionOnlyOneItemFilled", "Nesta seção apenas um item pode ser preenchido.");

		// Messages about unavailable activities, predecessor sections and sections whose items
		// must all be filled; the section texts take the section name in {0}.
		dictionary.put("messages.activityOrTaskNotAvailableAnymore", "\"{0}\" não está mais disponível.");
		dictionary.put("messages.predecessorSection1", "A seção");
		dictionary.put("messages.predecessorSection2", "depende da execução da seção");
		dictionary.put("messages.sectionMustHaveAllItensCompleted", "Todos os itens da seção \"{0}\" devem ser preenchidos.");
		dictionary.put("messages.sectionMustHaveAllMandatoryItensCompleted", "Todos os itens obrigatórios da seção \"{0}\" devem ser preenchidos.");
		dictionary.put("messages.noSectionCompleted", "Nenhuma seção foi preenchida.");
		dictionary.put("messages.emptyRequiredFieldErrorFollowingField", "Preencha o campo obrigatório a seguir");
		// Shown when a search contains characters it cannot accept.
		dictionary.put("messages.invalidCharacters", "A pesquisa contém caracteres inválidos.");

		// Error messages of the validation and value expressions.
		dictionary.put("expressions.messages.validationExpressionError", "Erro na expressão de validação.");
		dictionary.put("expressions.messages.valueExpressionFieldNotFoundErrorLabel", "Campo não encontrado");
		dictionary.put("expressions.messages.valueExpressionError", "Erro na expressão de valor.");
		dictionary.put("expressions.messages.invalidExpression", "Expressão inválida");
		dictionary.put("expressions.messages.invalidMathOperation", "Operação matemática inválida.");
		dictionary.put("expressions.fieldOperand.ambiguityError", "Campo ambíguo");
		// {0} takes the field's name and {1} the field's size.
		dictionary.put("expressions.fieldOperand.fieldSizeExceeded", "O valor calculado para o campo \"{0}\" excede o tamanho do campo: {1}");
		// Label used when a field in an expression cannot be identified.
		dictionary.put("expressions.fieldOperand.unknowFieldLabel", "campo desconhecido");
		// Operand and operator errors, where the caller's text follows the label.
		dictionary.put("expressions.operand.invalidOperandLabel", "Operando inválido: ");
		dictionary.put("expressions.unknowOperatorLabel", "Operador desconhecido:");
		// Comparison phrases in an affirmative form, each "must be" paired with a negated form in
		// the group below.
		dictionary.put("expressions.operand.mustBeEqualTo", "deve ser igual a");
		dictionary.put("expressions.operand.mustBeDifferentFrom", "deve ser diferente de");
		dictionary.put("expressions.operand.mustBeGreaterThan", "deve ser maior que");
		dictionary.put("expressions.operand.mustBeLessThan", "deve ser menor que");
		dictionary.put("expressions.operand.mustBeGreaterOrEqualTo", "deve ser maior ou igual a");
		dictionary.put("expressions.operand.mustBeLessOrEqualTo", "deve ser menor ou igual a");
		// Negated forms of the same six comparisons.
		dictionary.put("expressions.operand.notEqualTo", "não pode ser igual a");
		dictionary.put("expressions.operand.notDifferentFrom", "não pode ser diferente de");
		dictionary.put("expressions.operand.notGreaterThan", "não pode ser maior que");
		dictionary.put("expressions.operand.notLessThan", "não pode ser menor que");
		dictionary.put("expressions.operand.notGreaterOrEqualTo", "não pode ser maior ou igual a");
		dictionary.put("expressions.operand.notLessOrEqualTo", "não pode ser menor ou igual a");

		// Texts of a network connection: retry notice, a numbered part in {0} and the errors of
		// each connection step.
		dictionary.put("connection.retrying", "Tentando novamente...");
		dictionary.put("connection.part", "Parte {0}");
		dictionary.put("connection.error.url", "Não foi possível criar a URL");
		dictionary.put("connection.error.openConnection", "Não foi possível conectar à rede");
		dictionary.put("connection.error.sendData", "Não foi possível enviar os dados pela rede.");
		dictionary.put("connection.error.receiveData", "Não foi possível ler os dados recebidos");
		dictionary.put("connection.error.responseCode", "Não foi possível obter o resultado da conexão");
		dictionary.put("connection.error.responseMessage", "Não foi possível obter a mensagem da conexão");
		dictionary.put("connection.error.details", "Detalhes adicionais");
		dictionary.put("connection.error.confirmTasks", "Não foi possível sincronizar os dados. Verifique sua conexão e tente mais tarde");

		// Labels of the communication test screen.
		dictionary.put("communicationTest.status", "Status:");
		dictionary.put("communicationTest.info", "Informações:");
		dictionary.put("communicationTest.currentUrl", "Atual:");

		// Messages keyed by a response code suffix, plus a timeout text, a default text and a
		// generic error label.
		dictionary.put("translateresponse.timeout", "Tempo de espera excedido. Tente novamente.");
		dictionary.put("translateresponse.0", "Rede sem sinal! Tente sincronizar novamente.");
		dictionary.put("translateresponse.404", "O servidor não respondeu! Tente sincronizar novamente.");
		dictionary.put("translateresponse.500", "Erro no servidor. Entre em contato com a central.");
		dictionary.put("translateresponse.502", "Não foi possível encontrar o servidor. Tente novamente.");
		dictionary.put("translateresponse.default", "Erro de comunicação. Entre em contato com a central.");
		dictionary.put("translateresponse.error", "Erro");

		// Labels of the information and test screen, including the network and location tests and
		// the storage figures, which are given in gigabytes.
		dictionary.put("tests.about", "Sobre o aplicativo");
		dictionary.put("tests.testnetwork", "Testar rede");
		dictionary.put("tests.testgps", "Testar GPS (API nativa)");
		dictionary.put("tests.testgpsgoogleplayservices", "Testar GPS (Google Play Services)");
		dictionary.put("tests.coordinates", "Coordenadas:");
		dictionary.put("tests.sendgpsserver", "URL:");
		dictionary.put("tests.fail", "FALHOU");
		dictionary.put("tests.capturecoordinates", "Capturando coordenadas...");
		dictionary.put("tests.sendingcoordinates", "Testando envio de coordenadas...");
		dictionary.put("tests.title", "Informações");
		dictionary.put("tests.request", "GPS: ");
		dictionary.put("tests.externalStorageStatus", "Status do armazenamento externo");
		dictionary.put("tests.totalSpace", "Espaço total (GB):");
		dictionary.put("tests.freeSpace", "Espaço livre (GB):");
		dictionary.put("tests.usagePercentage", "Percentual de uso:");

		// In the base class this map also becomes dictionary through loadDictionary.
		return dictionary;
	}
}
