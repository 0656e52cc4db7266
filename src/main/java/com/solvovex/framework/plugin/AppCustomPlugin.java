/*
 * A plugin that loads a second list of plugins from AppPlugin.xml. The file comes from the
 * classpath root when GlobalNames.CONFIGINWAR is "true", and otherwise from "dwconf" plus
 * GlobalNames.WEB_APP on the file system. Those settings must therefore already be set when
 * addContent runs. readXmlFile collects name-to-className pairs in document order, with the same
 * loadableInFe filtering that startup uses. execute then creates each class and calls its
 * addContent with that name.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.threadTrace.ThreadTracer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Title: 定制插件信息读取类
 */

public class AppCustomPlugin extends AppPlugIn{

    private static Log log = LogFactory.getLog(AppCustomPlugin.class);

    public AppCustomPlugin() {
    }

    /**
     * 初始化配置文件
     */
    private LinkedHashMap<String ,String> readXmlFile(){
        SAXReader reader = new SAXReader();
        Document document = null;
        LinkedHashMap<String ,String> appMap = new LinkedHashMap<String ,String>();
        try {
            // The constant comes first, so a null CONFIGINWAR takes the file-system branch.
            if ("true".equals(GlobalNames.CONFIGINWAR)) {
                URL url=AppCustomPlugin.class.getResource("/AppPlugin.xml");
                document = reader.read(url);
            }else{
                // This path is relative, so it resolves against the JVM working directory. For
                // example, a WEB_APP of "/shop" gives "dwconf/shop/AppPlugin.xml".
                File file = new File("dwconf"+GlobalNames.WEB_APP+"/AppPlugin.xml");
                document = reader.read(file);
            }
            Element root = document.getRootElement();
            Iterator it = root.elementIterator();
            while (it.hasNext()) {
                 Element app = (Element) it.next();
                 if(DeployPluginNames.isDeployAsFe()||DeployPluginNames.isDeployAsLesbFe()){
                    // An AppException here stops reading, and the elements after this one are left
                    // out of the map.
                    DeployPluginNames.checkConfigCorrect();
                    boolean loadableInFe = true;
                    if(app.attributeValue("loadableInFe")!=null){
                        // A missing attribute keeps the default true. Any value other than "true"
                        // (in any case) becomes false.
                        loadableInFe = Boolean.parseBoolean(app.attributeValue("loadableInFe"));
                    }
                    if(loadableInFe){
                        appMap.put(app.attributeValue("name"), app.attributeValue("className"));
                    }
                }else{
                    appMap.put(app.attributeValue("name"), app.attributeValue("className"));
                }
            }
         } catch (DocumentException e) {
             log.error("加载AppPlugin.xml时出错",e);
        }catch (AppException e) {
        	log.error("加载AppPlugin.xml时出错",e);
        }
        return appMap;
    }

    /**
     * 初始化具体加载类的参数
     * @param sce
     * @param appMap
     */
    private void execute(ServletContextEvent sce, LinkedHashMap<String ,String> appMap){
        // Entries run in map order. Each one is traced and caught on its own, so one failing class
        // is logged and the next entry is still tried.
        Iterator<String> it= appMap.keySet().iterator();
        Class<?> appClass = null;
        Object appObj = null;
        Method method = null;
        Class<?>[] paraTypes={ ServletContextEvent.class, String.class };
        while(it.hasNext()){
            String name = it.next();
            String className = appMap.get(name);
            Object[] paras = {sce, name};
            ThreadTracer.startTraceObj(className, "addContent");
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

    /**
     * 添加定制化插件
     * @param sce
     * @param name
     */
    public void addContent(ServletContextEvent sce, String name) {
    	// The file is read again on every call, so each call runs the listed plugins again.
    	LinkedHashMap<String ,String> appMap = readXmlFile();
        execute(sce, appMap);
    }

}
