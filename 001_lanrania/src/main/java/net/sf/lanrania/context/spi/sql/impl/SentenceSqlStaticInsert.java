package net.sf.lanrania.context.spi.sql.impl;

import java.util.List;

import net.sf.lanrania.util.parameter.Parameter;

/**
 * Runs the given insert sql with the context keys in required and optional, as
 * SentenceSqlStaticUpdate runs its sql.
 */
public class SentenceSqlStaticInsert extends SentenceSqlStaticUpdate {

	public SentenceSqlStaticInsert(String name, String message, String sql, List<String> methods,
			List<Parameter> required, List<Parameter> optional) {
		super(name, message, sql, methods, required, optional);
	}

}
