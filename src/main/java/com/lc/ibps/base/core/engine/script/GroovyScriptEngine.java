/*
 * Evaluates a Groovy script text with optional named variables and returns the value of its last
 * expression.
 */
package com.lc.ibps.base.core.engine.script;

import java.util.Map;

import org.springframework.stereotype.Component;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

/**
 * Groovy 脚本引擎：执行脚本并返回其结果（如树形数据模板的脚本根节点ID）
 */
@Component
public class GroovyScriptEngine {

	/**
	 * 执行脚本，vars 为脚本可用的变量（可为 null）
	 */
	public Object executeObject(String script, Map<String, Object> vars) {
		// A new binding and shell on every call keep variables from one evaluation out of the
		// next.
		Binding binding = new Binding();
		if (vars != null) {
			vars.forEach(binding::setVariable);
		}
		return new GroovyShell(binding).evaluate(script);
	}

}
