/*
 * Holds the expression being run and, through beginExecution, the clock time its execution
 * started. The Writer slot is static, so one writer set through setWriter is shared by every
 * instance.
 */
package com.cyvavik.umovandroid.lib.expressions;

import com.cyvavik.umovandroid.lib.vo.ExpressionVO;

/**
 * Classe responsável por controlar o log da execução de uma expressão
 * 
 * */
public class ExpressionLog 
{
	public static interface Writer
	{
	}
	private static Writer writer;
	
	private ExpressionVO expression;
	private long executionStartTime;
	
	public ExpressionLog(ExpressionVO expression)
	{
		this.expression = expression;
	}
	
	public static void setWriter(Writer writer)
	{
		ExpressionLog.writer = writer;
	}
	
	public void beginExecution()
	{
		executionStartTime = System.currentTimeMillis();
	}
	
	public void endExecution()
	{
		System.currentTimeMillis();
	}
}
