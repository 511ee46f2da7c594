package com.selnolia.apps.configurator.util;

/*
 * ConfigCompiler.java
 *<p>
 This interface defines the methods used to compile a rule set. It is used as part of a pluggable 
architecture for the rule engine that allows you to plug in different rule
compilation approaches.

 */
public interface ConfigCompiler extends Runnable
{
	/*
	This method defines the argument set for the rule compiler.
	@param args is the array of arguments used by the compiler to compile the rule.
	*/
	void setArgs(String[] args);

	/*
	@param ruleName is the name of the rule used by the compiler when compiling the rule.
	*/
	void setRuleName(String ruleName);

	/*
	This method returns the directory that the compiler uses to put the class files of a rule set
	<br>into (if applicable).
	@return is the directory location as a string.
	*/
	String getClassDir();

	/*
	This method returns the directory that the rule set source will be compiled out of.
	@return is the directory of the source for a rule set.
	*/
	String getSourcePath();

	/*
	This method defines an executable command to be used by the underlying compilation system (if applicable).
	@param command is the executable to use.
	*/
	void setCommand(String command);

	/*
	This method executes the compiler - this method must be called for the compiler to perform its compilation function.
	@return a compiler message or null if there are no problems.
	@throws RuleCompilationException if the rule was not compiled
	*/
	String compile() throws RuleCompilationException;
}
