/*
 * Checks how BizSceneUtil reflects over tag instances, using two nested tags where one extends the
 * other. Annotated fields are gathered from both the class and its superclass, an annotated null
 * is left out, and an unannotated field is never taken. The tag name is the class's full name, and
 * the refresh type is dataSource only for the class that has a dataSource field.
 */
package com.solvovex.framework.bizscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;
import org.junit.Test;

import com.solvovex.framework.bizscene.annotation.BizSceneTagAttr;

/** What a tag hands over for business-scene capture. */
public class BizSceneUtilTest
{
    /**
     * Holds one annotated value, one annotated null and one plain field, which covers the three
     * outcomes of the collection.
     */
    static class BaseTag extends TagSupport
    {
        @BizSceneTagAttr
        String name = "base";
        @BizSceneTagAttr
        String labelValue = null;
        String notCollected = "x";
    }

    static class GridLikeTag extends BaseTag
    {
        @BizSceneTagAttr
        boolean readonly = true;
        /**
         * Not annotated. It is here only so this class's refresh type comes out as dataSource,
         * while BaseTag gets setBizSceneData.
         */
        String dataSource = "ds";
    }

    @Test
    public void annotatedFieldsUpTheHierarchyAreCollectedWithoutNulls() throws Exception
    {
        JSONObject attrs = BizSceneUtil.genBizsceneTagAttrsByTagInstance(new GridLikeTag());
        assertEquals("base", attrs.get("name"));
        assertEquals(true, attrs.get("readonly"));
        assertFalse(attrs.has("labelValue"));
        assertFalse(attrs.has("notCollected"));
        assertEquals(GridLikeTag.class.getName(), BizSceneUtil.genBizSceneTagNameByTagInstance(new GridLikeTag()));
    }

    @Test
    public void refreshTypeFollowsADataSourceField() throws Exception
    {
        assertEquals("dataSource", BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(new GridLikeTag()));
        assertEquals("setBizSceneData", BizSceneUtil.genBizSceneTagDataRefreshTypeByTagInstance(new BaseTag()));
    }
}
