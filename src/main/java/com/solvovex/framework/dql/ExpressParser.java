/*
 * Converts a condition string into a postfix (reverse Polish) token list and evaluates such a list
 * with a stack. infixExpToPostExp splits the text into operands, quoted string constants and
 * single-character operators. It reorders them by priority on an operator stack seeded with '#'
 * and writes like, in and contains back as whole words. doEval then applies each operator to the
 * two values below it through ALU.doOperation.
 */
package com.solvovex.framework.dql;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ExpressParser 
{

	public static Object doEval(List<Object> list) throws AppException
	{	
		Stack<Object> stack = new Stack<Object>();

		for(int i=0;i<list.size();i++)
		{

			Object element = list.get(i);

			if (Operator.isOperator(element) )
			{
				// The first pop is the right operand, so for [a, b, -] the call is doOperation(a,
				// b, "-"). Every operator, '!' included, takes two values, and a stack that runs
				// short throws EmptyStackException.
				Object operand1 = stack.pop();
				Object operand2 = stack.pop();

				Object result = ALU.doOperation(operand2, operand1, element);
				stack.push(result);
			} 
			else
			{
				stack.push(element);
			}	
		}

		// A well-formed list leaves exactly one value; leftover values mean operators are missing.
		if (stack.size() != 1)
		{
			throw new AppException(ExceptionCode.DQLEXCEPTION,"表达式不正确:" + stack.toString());
		}				

		return stack.pop();
	}

	public static List<Object> infixExpToPostExp(String exp) throws AppException
	{
		//防止表达式最后一项为变量的情况
		exp = exp + " ";
		List<Object> postExp = new ArrayList<Object>();
		StringBuffer operandBuffer = new StringBuffer();
		java.util.Stack<Character> opStack = new Stack<Character>();
		// '#' has priority 0, so no operator pops it, and it marks the bottom for the final drain.
		opStack.push('#');
		// inStringOperand is true between quotes. couldEnd is false right after an odd run of
		// backslashes, so the next quote is kept as text instead of closing the string.
		boolean inStringOperand = false;
		boolean couldEnd = true;
		// Collects the characters of the current quoted string, quotes included.
		Stack<Character> tmpStack = new Stack<Character>();
		/*
		 * 遇到运算符时情况：如果当前运算符优先级大于栈头，入栈；如果当前运算符优先级低，
		 * 弹出运算符直到当前运算符可以入栈，然后当前运算符入栈。遇到变量时直接加入
		 * postExp 遇到左括号直接加入，遇到右括号则把前面的运算符依次弹出到postExp直到
		 * 左括号被弹出
		 */

		int i=0;
		while(i<exp.length())
		{
			char ch = exp.charAt(i);


			switch(ch)
			{

			case ' ':
				++i;
				break;
			case '!':
			case '&':
			case '*':
			case '+':
			case '-':
			case '/':
			case '%':
			case '<':
			case '=':
			case '>':
			case '|':
				if(inStringOperand)
				{

					tmpStack.push(ch);
				}
				else
				{

					char preChar = opStack.peek().charValue();
					// Popping while the top has equal or higher priority groups left to right: a -
					// b + c becomes a b - c +, and a + b * c becomes a b c * +.
					while(priority(preChar)>=priority(ch))
					{

						// Word operators sit on the stack as one-letter flags and are written out
						// as their full words.
						if(preChar == 'i')
							postExp.add("in");
						else if(preChar == 'l')
							postExp.add("like");
						else if(preChar == 'c')
							postExp.add("contains");	
						else
							postExp.add(""+preChar);
						opStack.pop();	
						preChar = opStack.peek().charValue();
					}	
					opStack.push(ch);	
				}
				++i;
				break;
			case '(':
				if(inStringOperand)
				{
					tmpStack.push(ch);
				}
				else
				{
					opStack.push(ch);
				}
				++i;
				break;
			case ')':
				if(inStringOperand)
				{
					tmpStack.push(ch);
				}
				else
				{
					// Pops operators out up to the matching '(' and discards it, so brackets never
					// reach the output.
					char c = opStack.pop().charValue();

					while(c!='(')
					{
						if(c == 'i')
							postExp.add("in");
						else if(c == 'l')
							postExp.add("like");
						else if(c == 'c')
							postExp.add("contains");
						else
							postExp.add(""+c);

						c = opStack.pop().charValue();
					}
				}
				++i;
				break;
			case '\b':
			case '\t':
			case '\n':
			case '\f':
			case '\r':
			// Control whitespace and double quotes are kept only inside a string and are dropped
			// outside one.
			case '"':				
				if(inStringOperand)
				{	

					tmpStack.push(ch);
					if(couldEnd == false)
						couldEnd = !couldEnd;
				}
				++i;
				break;
			case '\'':
				// The quote is always stored, so a constant keeps its quotes and 'abc' is emitted
				// as the token 'abc'. An escaped quote flips inStringOperand twice, so it stays
				// inside the string.
				tmpStack.push(ch);
				if(couldEnd == false)
				{
					inStringOperand = !inStringOperand;
					couldEnd = !couldEnd;
				}
				else
				{
					if(inStringOperand)
					{

						tmpStack.toString();

						Stack<Character> tmpOp = new Stack<Character>();

						while(!tmpStack.isEmpty())
						{

							Character tmpch = tmpStack.pop();

							tmpOp.push(tmpch);
						}
						StringBuffer tmpOpStr = new StringBuffer();

						while(!tmpOp.isEmpty())
						{

							tmpOpStr.append(tmpOp.pop());
						}
						
						String operand = tmpOpStr.toString();
						postExp.add(operand);
						tmpStack = new Stack<Character>();	
					}
				}
				inStringOperand = !inStringOperand;	
				++i;
				break;
			case '\\':
				// Counts the backslashes at the end of the string so far: after two backslashes a
				// quote still closes the string, after one it does not.
				if(tmpStack.isEmpty())
					throw new AppException(ExceptionCode.DQLEXCEPTION,"用法不正确,\\需要用在字符串内部使用 如下 '\\abc'\t等等'");		
				tmpStack.push(ch);
				int num = 0;
				Stack<Character> tmp = new Stack<Character>();
				while(tmpStack.peek().charValue()=='\\')
				{
					tmp.push(tmpStack.pop());
					++num;
				}
				while(!tmp.isEmpty())
				{
					tmpStack.push(tmp.pop());
				}
				if(num%2 == 0)
					couldEnd = true;
				else
					couldEnd = false;
				++i;
				break;
			default:
				if(inStringOperand)
				{
					tmpStack.push(ch);
					couldEnd = true;
					i++;
				}
				else
				{

					// Outside a string, reads characters until isValidChar rejects one, so column
					// names, numbers, '?' and nvl[...] each come out as one token.
					while (isValidChar(ch)||(couldEnd == false))
					{
						operandBuffer.append(ch);
						if(ch == '\'')
							couldEnd = !couldEnd;

						ch = exp.charAt(++i);
					}
					if(operandBuffer.length() == 0)
						throw new AppException(ExceptionCode.DQLEXCEPTION,"非法运算符"+ch);

					// like, in and contains go straight onto the operator stack as flags without
					// popping higher operators first; any other word becomes an operand.
					if(ReservedWord.LIKE.equalsIgnoreCase(operandBuffer.toString().trim()))
						opStack.push(ReservedWord.likeflag);
					else if(ReservedWord.IN.equalsIgnoreCase(operandBuffer.toString().trim()))
						opStack.push(ReservedWord.inflag);
					else if(ReservedWord.CONTAINS.equalsIgnoreCase(operandBuffer.toString().trim()))
						opStack.push(ReservedWord.containsflag);
					else
						postExp.add(operandBuffer.toString());
					operandBuffer = new StringBuffer();
				}
			}

		}

		// Drains the remaining operators down to the '#' marker.
		while(!opStack.isEmpty())
		{


			char operator = opStack.pop().charValue();
			if(operator == '#')
				break;
			else if(operator == 'i')
				postExp.add("in");
			else if(operator == 'l')
				postExp.add("like");
			else if(operator == 'c')
				postExp.add("contains");
			else
				postExp.add(""+operator);

		}
		
		return postExp;
	}

	/**
	 * Parentheses, spaces, '#' and the operator characters end an operand; every other character,
	 * such as '[', ',', '.' or '?', belongs to it.
	 */
	private static boolean isValidChar(char ch) 
	{
		boolean valid = true;

		switch (ch) 
		{
		case '(':
			valid = false;
			break;
		case ')':
			valid = false;
			break;		
		case '+':
			valid = false;
			break;
		case '-':
			valid = false;
			break;
		case '*':
			valid = false;
			break;
		case '/':
			valid = false;
			break;
		case '#':
			valid = false;
			break;
		case '<':
			valid = false;
			break;
		case '>':
			valid = false;
			break;
		case '=':
			valid = false;
			break;
		case '!':
			valid = false;
			break;
		case ' ':
			valid = false;
			break;
		case '&':
			valid = false;
			break;
		case '%':
			valid = false;
			break;
		case '|':
			valid = false;
			break;
			
		default:
			break;
		}

		return valid;
	}
	/**
	 * Higher numbers bind tighter: | is 1, & is 2, comparisons, !, in, like and contains are 3, +
	 * and - are 4, and * / % are 5. '#' and '(' are 0, so nothing pops past them.
	 */
	private static int priority(char op) throws AppException
	{
		switch(op){
		case '#' :
			return 0;		
		case '(' :
			return 0;
		case '!' :
			return 3;
		case '|' :
			return 1;
		case '&' :
			return 2;
		case '<' :
			return 3;
		case '>' :
			return 3;
		case '=' :
			return 3;
		case '+' :
			return 4;
		case '-' :
			return 4;
		case '*' :
			return 5;
		case '/' :
			return 5;
		case '%' :
			return 5;
		case 'i' :
			return 3;
		case 'l' :
			return 3;
		case 'c' :
			return 3;
		default	: 
			throw new AppException(ExceptionCode.DQLEXCEPTION,"非法运算符"+op);
		}
	}
}
