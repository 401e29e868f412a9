package com.cyvavik.umovandroid.type;

/**
 * Tipos de funções estruturais que as atividades podem possuir, para controles internos do sistema.<br>
 */
public enum ActivityTaskStructuralFunctionType {
	/**
	 * Atividades de Criação Local.
	 */
	CREATION_LOCAL("criacao_local"),
	/**
	 * Atividades com Execução de Tempo Excedido.
	 */
	EXECUTION_TIME_EXCEEDED("execucao_tempo_exced"),
	/**
	 * Atividades com Execução de Raio na Entrada.
	 */
	EXECUTION_RADIUS_ENTER("execucao_raio_entrad"),
	/**
	 * Atividades com Execução de Raio na Saída.
	 */
	EXECUTION_RADIUS_LEAVE("execucao_raio_saida"),
	/**
	 * Atividades com Execução de Raio na Entrada com Alerta.
	 */
	EXECUTION_RADIUS_ENTER_WITH_ALERT("execucao_raio_alert"),
	/**
	 * Atividades com Execução de Raio na Saída com Alerta.
	 */
	EXECUTION_RADIUS_LEAVE_WITH_ALERT("exe_saidaraio_alert"),
	/**
	 * Atividades para início de jornada para controle de ponto.
	 */
	START_JOURNEY("inicio_jornada"),
	/**
	 * Atividades para fim de jornada para controle de ponto.
	 */
	FINISH_JOURNEY("fim_jornada"),
    /**
     * Check in.
     */
    CHECKIN("checkin"),
    /**
     * Check out.
     */
    CHECKOUT("checkout"),
    /**
     * SMS.
     */
    SEND_SMS("envio_sms"),
    /**
     * Profile - Perfil.
     */
    PROFILE("profile"),
	/**
	 * Impressão DPL.
	 */
	PRINT_DPL("impressao_dpl"),
	/**
	 * Pular a tarefa caso haja mais tarefas obrigatórias pendentes e em sequência.
	 */
	BYPASS_OTHER_MANDATORY_ACTIVITY_TASK("ignora_obrig_ativ"),
	/**
	 * Send via whatsapp.
	 */
	SEND_WHATSAPP("envio_whatsapp"),
	/**
	 * Send via whatsapp business.
	 */
	SEND_WHATSAPP_BUSINESS("envio_whatsapp_bsn");
	
	/**
	 * Code stored or exchanged for this function; several are cut short (for example
	 * "execucao_tempo_exced"), so compare against the exact literal and do not lengthen it.
	 */
	private final String code;
	
	ActivityTaskStructuralFunctionType(String code) {
		this.code = code;
	}
	
	/**
	 * Retorna a descrição do tipo.
	 * @return Descrição do tipo.
	 */
	public String getType() {
		return code;
	}
	
	/**
	 * toString returns the code rather than the constant name, so string concatenation or logging
	 * yields values like "checkin", not "CHECKIN"; valueOf cannot parse this output back.
	 */
	@Override
	public String toString() {
		return getType();
	}
}
