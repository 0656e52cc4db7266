/*
 * Declares an empty public class that adds no fields or methods of its own.
 */
package com.solvovex.framework.workFlow;

public class BusinessFacade
{

}
