/*
 * Holds one lane id per thread in a ThreadLocal; LanePromptUtil reads it to find the progress
 * object, and removeLaneID clears it.
 */
package com.solvovex.framework.taglib.lanePrompt;

public class LaneIDThreadUtil
{
    static ThreadLocal<String> laneIDLocal = new ThreadLocal<String>();
    public static void setLaneID(String lanePromptId)
    {
        laneIDLocal.set(lanePromptId);
    }
    
    public static void removeLaneID()
    {
        laneIDLocal.remove();
    }
    
    public static String getLaneID()
    {
        return laneIDLocal.get();
    }
}
