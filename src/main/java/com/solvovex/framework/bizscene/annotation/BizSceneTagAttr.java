package com.solvovex.framework.bizscene.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于"业务场景还原"信息收集标识， 表示HTML Tag属性中需要被收集的配置项
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BizSceneTagAttr{
}
