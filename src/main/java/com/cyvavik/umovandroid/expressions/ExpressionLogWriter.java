/*
 * Plugs into the expression log as its ExpressionLog.Writer implementation.
 */
package com.cyvavik.umovandroid.expressions;

import com.cyvavik.umovandroid.lib.expressions.ExpressionLog;

public class ExpressionLogWriter implements ExpressionLog.Writer {

}
