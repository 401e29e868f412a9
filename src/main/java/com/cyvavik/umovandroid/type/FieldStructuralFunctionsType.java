package com.cyvavik.umovandroid.type;

/**
 * Funções estruturais que um campo pode possuir, para controles internos do sistema. The
 * identifier is the code the central server sends for the field and the FIELD table stores
 * (column structuralFunction).
 */
public enum FieldStructuralFunctionsType {
	/**
	 * Campo sem função estrutural.
	 */
	WITHOUT_STRUCTURAL_FUNCTION(""),
	/**
	 * Etiqueta a imprimir.
	 */
	PRINT_LABEL_STRUCTURAL_FUNCTION("impressao_etiqueta"),
	/**
	 * Envio de SMS: destinatário e corpo da mensagem.
	 */
	SEND_SMS_TO_FIELD_STRUCTURAL_FUNCTION("sms_destinatario"),
	SEND_SMS_BODY_FIELD_STRUCTURAL_FUNCTION("sms_mensagem"),
	/**
	 * Envio via WhatsApp: destinatário e conteúdo.
	 */
	SEND_WHATSAPP_RECIPIENT("whatsapp_destinatario"),
	SEND_WHATSAPP_CONTENT("whatsapp_conteudo"),
	/**
	 * Perfil do agente.
	 */
	PROFILE_NAME_STRUCTURAL_FUNCTION("perfil_nome"),
	PROFILE_LOGIN_STRUCTURAL_FUNCTION("perfil_login"),
	PROFILE_PASSWORD_STRUCTURAL_FUNCTION("perfil_senha"),
	/**
	 * Pagamento.
	 */
	PAYMENT_API_URI_STRUCTURAL_FUNCTION("pagamento_uri_api"),
	PAYMENT_WEB_URI_STRUCTURAL_FUNCTION("pagamento_uri_web"),
	PAYMENT_URI_CALLBACK_STRUCTURAL_FUNCTION("pagamento_uri_retorno"),
	PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION("pagamento_pedido"),
	PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION("pagamento_valor"),
	PAYMENT_PAYMENT_METHODS("pagamento_metodos"),
	PAYMENT_SINGLE_RECIPIENT_STRUCTURAL_FUNCTION("pagamento_recebedor"),
	PAYMENT_SPLIT_STRUCTURAL_FUNCTION("pagamento_divisao"),
	PAYMENT_TRANSACTION_ID_STRUCTURAL_FUNCTION("pagamento_transacao"),
	/**
	 * Agendamento: data e hora de início e de fim.
	 */
	START_DATE_SCHEDULING_STRUCTURAL_FUNCTION("agenda_data_inicio"),
	START_HOUR_SCHEDULING_STRUCTURAL_FUNCTION("agenda_hora_inicio"),
	FINAL_DATE_SCHEDULING_STRUCTURAL_FUNCTION("agenda_data_fim"),
	FINAL_HOUR_SCHEDULING_STRUCTURAL_FUNCTION("agenda_hora_fim"),
	/**
	 * Intervalos de trabalho: jornada, descanso e descanso excedido.
	 */
	TIME_INTERVALS_START_JOURNEY_DATE("jornada_data_inicio"),
	TIME_INTERVALS_START_JOURNEY_TIME("jornada_hora_inicio"),
	TIME_INTERVALS_FINISH_JOURNEY_DATE("jornada_data_fim"),
	TIME_INTERVALS_FINISH_JOURNEY_TIME("jornada_hora_fim"),
	TIME_INTERVALS_JOURNEY_DESCRIPTION("jornada_descricao"),
	TIME_INTERVALS_START_REST_DATE("descanso_data_inicio"),
	TIME_INTERVALS_START_REST_TIME("descanso_hora_inicio"),
	TIME_INTERVALS_FINISH_REST_DATE("descanso_data_fim"),
	TIME_INTERVALS_FINISH_REST_TIME("descanso_hora_fim"),
	TIME_INTERVALS_REST_DESCRIPTION("descanso_descricao"),
	TIME_INTERVALS_MAX_REST_TIME("descanso_tempo_max"),
	TIME_INTERVALS_EXCEED_REST_DATE("exced_data"),
	TIME_INTERVALS_START_EXCEED_REST_TIME("exced_hora_inicio"),
	TIME_INTERVALS_FINISH_EXCEED_REST_TIME("exced_hora_fim"),
	/**
	 * Codes are lower case and joined by underscores. A new function needs the exact code the
	 * server sends, or its fields parse as WITHOUT_STRUCTURAL_FUNCTION.
	 */
	TIME_INTERVALS_EXCEED_REST_DESCRIPTION("exced_descricao");

	private final String identifier;

	FieldStructuralFunctionsType(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Null, empty or unknown codes give WITHOUT_STRUCTURAL_FUNCTION.
	 */
	public static FieldStructuralFunctionsType parseByIdentifier(String identifier) {
		// equals is called on the constant's code, so a null argument matches nothing instead of
		// throwing. Matching is case sensitive and the first equal code wins, so the codes must
		// stay distinct.
		for (FieldStructuralFunctionsType type : values()) {
			if (type.getIdentifier().equals(identifier)) {
				return type;
			}
		}
		return WITHOUT_STRUCTURAL_FUNCTION;
	}

	public String getIdentifier() {
		return identifier;
	}
}
