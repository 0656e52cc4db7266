/*
 * Sets the character limit above which BizLogUtil truncates the data field.
 */
package com.solvovex.framework.util.bizLog;

public class BizLogNames {

    public static int BIZ_LOG_MESSAGE_MAX_LENGTH = 2000;
}
