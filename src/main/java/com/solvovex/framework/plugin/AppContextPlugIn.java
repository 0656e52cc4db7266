/*
 * Runs at web application startup and loads xml/frameAppPlugin.xml from under the web root. For
 * each child element of the root, it builds the class named by the className attribute by
 * reflection and calls its addContent(ServletContextEvent, String) with the element's name
 * attribute. Elements run in document order, so a plugin that reads static settings written by
 * another plugin must be listed after it. In Fe or LesbFe deployments, elements with
 * loadableInFe="false" are skipped. A plugin that throws is logged and the next one still runs.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.threadTrace.ThreadTracer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Iterator;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Title: 核心配置加载
 */
public class AppContextPlugIn implements ServletContextListener{

    private static Log log = LogFactory.getLog(AppContextPlugIn.class);

    public AppContextPlugIn() {
    }

    /**
     * No cleanup is done when the context is destroyed.
     */
    public void contextDestroyed(ServletContextEvent arg0) {
    }

    public void contextInitialized(ServletContextEvent sce) {
    	// This trace brackets the whole load, and each plugin's own trace in execute is nested
    	// inside it.
    	ThreadTracer.startTraceObj(AppContextPlugIn.class.getName(), "contextInitialized");
        readXmlFileAndLoad(sce);
        ThreadTracer.endTraceObj();
    }

    /**
     * 获取框架配置xml文件路径（工程目录下的xml/frameAppPlugin.xml）
     * @return
     */
    private String getFrameAppPluginPath() {
        // The classpath root resolves to a directory such as "/opt/app/WEB-INF/classes/". Cutting
        // at "WEB-INF" gives "/opt/app/", and the result is "/opt/app/xml/frameAppPlugin.xml". A
        // path without "WEB-INF" is used as it is.
        String projectPath = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
        int index = projectPath.indexOf("WEB-INF");
        if (index >= 0) {
            projectPath = projectPath.substring(0, index);
        }
        String frameAppPluginPath = projectPath + "xml/frameAppPlugin.xml";
        // Resource URLs percent-encode characters, so the path is decoded, for example "my%20app"
        // becomes "my app".
        return URLDecoder.decode(frameAppPluginPath);
    }

    /**
     * 读取xml文件，加载配置信息
     * @param sce
     */
    private void readXmlFileAndLoad(ServletContextEvent sce){
        SAXReader reader = new SAXReader();
        String framePath = getFrameAppPluginPath();
        File frameAppPluginFile = new File(framePath);
        Document frameAppPluginDocument = null;
        try {
            frameAppPluginDocument = reader.read(frameAppPluginFile);
            Element frameRoot = frameAppPluginDocument.getRootElement();
            Iterator it = frameRoot.elementIterator();
            while (it.hasNext()) {
                 Element app = (Element) it.next();
                 // The deployment check runs per element. An AppException from checkConfigCorrect
                 // jumps to the catch below, so the elements after it are not loaded.
                 if(DeployPluginNames.isDeployAsFe()||DeployPluginNames.isDeployAsLesbFe()){
                    DeployPluginNames.checkConfigCorrect();
                    // A missing attribute means the element loads. Any value other than "true" (in
                    // any case) parses to false and skips it.
                    boolean loadableInFe = true;
                    if(app.attributeValue("loadableInFe")!=null){
                        loadableInFe = Boolean.parseBoolean(app.attributeValue("loadableInFe"));
                    }
                    if(loadableInFe){
                        execute(sce, app.attributeValue("name"), app.attributeValue("className"));
                    }
                }else{
                    execute(sce, app.attributeValue("name"), app.attributeValue("className"));
                }
            }
         } catch (DocumentException e) {
             // A missing or malformed file is logged, and then no plugin is loaded at all.
             log.error("加载frameAppPlugin.xml时出错",e);
        }catch (AppException e) {
        	log.error("加载frameAppPlugin.xml时出错",e);
        }
    }

    /**
     * 执行实现AppPlugIn接口的配置类
     * @param sce
     * @param name
     * @param className
     */
    private void execute(ServletContextEvent sce, String name, String className){
    	ThreadTracer.startTraceObj(className, "addContent");
    	Class<?> appClass = null;
        Object appObj = null;
        Method method = null;
        // The plugin class needs a public no-argument constructor and a public
        // addContent(ServletContextEvent, String). getMethod also finds that method when it is
        // inherited.
        Class<?>[] paraTypes={ ServletContextEvent.class, String.class };
        Object[] paras = {sce, name};
        try {
            appClass = Class.forName(className);
            appObj = appClass.newInstance();
            method = appClass.getMethod("addContent", paraTypes);
            method.invoke(appObj, paras);
            ThreadTracer.endTraceObj();
        } catch (Exception e) {  
        	ThreadTracer.endTraceObj(e);
            log.error("启动过程中加载【" + className + "】时失败", e);
        }
    }

}
