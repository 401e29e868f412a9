package com.cyvavik.umovandroid.lib.type;

/**
 * Funções estruturais que um campo personalizado pode possuir, para controles internos do
 * sistema. The identifier is the code the central server sends and CUSTOMFIELD stores (column
 * structuralFunction).
 */
public enum CustomFieldStructuralFunctionType {
	/**
	 * Indisponibilidade do agente.
	 */
	DOWNTIME("indisponibilidade"),
	/**
	 * Raio de execução por GPS, na entrada e na saída.
	 */
	EXECUTION_RADIUS("raio_execucao"),
	/**
	 * CUSTOMFIELD stores these codes, so changing one makes existing rows parse to null.
	 */
	EXECUTION_RADIUS_LEAVE("raio_execucao_saida"),
	/**
	 * Mix de itens da seção.
	 */
	ITEM_MIX("mix_itens"),
	/**
	 * Divisão de pagamento: tipo (percentageValue ou fixedValue) e valor.
	 */
	SPLIT_TYPE("divisao_tipo"),
	SPLIT_VALUE("divisao_valor");

	private final String identifier;

	CustomFieldStructuralFunctionType(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Returns null for a null or unknown code.
	 */
	public static CustomFieldStructuralFunctionType parseByIdentifier(String identifier) {
		for (CustomFieldStructuralFunctionType type : values()) {
			// The constant's code is the receiver, so a null argument gives false instead of
			// throwing. The match is exact and case-sensitive.
			if (type.getIdentifier().equals(identifier)) {
				return type;
			}
		}
		return null;
	}

	public String getIdentifier() {
		return identifier;
	}
}
