/*
 * Gathers framework-wide settings as static fields of an abstract class that is only read
 * statically and holds values, with no logic. Non-final fields are defaults that any code may
 * overwrite at runtime. Final fields are fixed key strings, resource names and the default
 * charset, which cannot change after class loading.
 */
package com.solvovex.framework.common;

public abstract class GlobalNames
{
	public final static String FRAMEWORK_VERSION="1.0.80";
	
    //webapp的名称
    public static String WEB_APP = "/sef";

    //是否为调试模式
    public static boolean DEBUGMODE = false;

    //是否需要登陆：0,不登陆，直接进入应用系统（appName.jsp）,
    //             1,登陆，直接进入应用系统（appName.jsp）,
    //             2,登陆，进入框架主页面（appPortal.jsp）
    //            99,登陆安全认证中心
    public static String LOGON_MODE = "0";
    
    //是否是CA登陆
    public static boolean CA_LOGON_MODE = false;
    
    //是否是沃通CA登陆
    public static boolean WF_CA_LOGON_MODE = false;
    
    //是否是南京CA登陆
    public static boolean NSCA_LOGON_MODE = false;
    
    //是否是网证通CA登陆
    public static boolean WN_CA_LOGON_MODE = false;
     

    //配置文件是否在war包中，为true，从包中读取，false，从磁盘读取
    public static String CONFIGINWAR = "false";

    //配置文件名称
    public static final String CONFIGFILE = "dwconf";
    
    /**
     * Final resource name with a leading slash; unlike the page and action paths nearby, it cannot
     * be reassigned.
     */
    public final static String PLUGIN_FILE = "/AppPlugin.xml";

    /**
     * Date pattern in SimpleDateFormat letters: a four-digit year, a two-digit month and a
     * two-digit day, joined by hyphens.
     */
    public static String DateFormatString = "yyyy-MM-dd";

    //登陆用户信息错误或者会话超时以后将要转向的JSP页面
    public static String LOGON_PAGE = "/logonDialog.jsp";

    //登陆用户时，转向的JSP页面
    public static String RELOGON_PAGE = "/reLogonWithoutChangeUser.jsp";
    
    /**
     * The action paths end in .do and, like the page paths above, are non-final and can be
     * replaced at runtime.
     */
    public static String LOGON_ACTION = "/logon.do";
    
    public static String LOGOFF_ACTION = "/logoffController.do";
    
    public static String LOGONOUT_ACTION = "/logonOutController.do";
    
    /**
     * These are five logging switches. By default the two system-level ones are off and the
     * business, debug and log ones are on.
     */
    public static boolean LOG_SYSDEBUGESIGN = false;

    public static boolean LOG_SYSRUNSIGN = false;

    public static boolean LOG_BUSINESSSIGN = true;

    public static boolean LOG_DEBUGSIGN = true;

    public static boolean LOG_LOGSIGN = true;
    
    //邮件地址
    public static String MAIL_ADDRESS = "automail@mail.example";

    //邮件密码
    public static String MAIL_PASSWORD = "CHANGE_ME";

    //邮件服务器
    public static String MAIL_SERVER = "203.0.113.29";

    /**
     * This holds only the key name; the charset value to use with it by default is
     * DEFAULT_ENCODING.
     */
    public final static String ENCODING = "encoding";

    /**
     * GBK names a Simplified Chinese charset that Java's charset lookup recognizes.
     */
    public final static String DEFAULT_ENCODING = "GBK";

    /**
     * The final key strings from here on each spell their value in lower case, matching the
     * constant name, so code that writes and code that reads a key stay consistent by referring to
     * the constant.
     */
    public final static String CURRENT_USER = "current_user";

    public final static String USERID = "userid";

    public final static String PASSWD = "passwd";

    public static String local = "";
    
    //在会话中记录异常堆栈信息的key:exception_context
    public final static String EXCEPTION_STACKCONTEXT = "exception_context";
    
    //dw应用中初始化的service服务名称
    public final static String serviceListName = "servicelist";
    
    //dw应用中的serviceList配置文件的路径.
    public final static String servicePathListName = "servicePathlist";
    
    //在会话中记录打印控制信息的key
    public final static String PRINTER  = "printer";
    
    //在会话中记录异常信息的key:exception
    public final static String EXCEPTION_KEY = "exception";
    
    //应用服务器initial_factory: 定义wlserver初始化的系统变量信息.
    public final static String INITIAL_FACTORY="weblogic.jndi.WLInitialContextFactory";
    
    //应用服务器port_factory:定义wlserver初始化的系统变量信息.
    public final static String URL_PROVIDER="http://127.0.0.1:7001";
    
    //统一认证中心的IP地址
    public static String AuthenticationCenterAddress = "10.1.94.220";

    //统一认证中心的port
    public static int AuthenticationCenterPort = 8821;
    
    //记录客户端的类型的key
    public static String CLIENT_TYPE = "_invoke_type";
    
    //定义c/s客户端的类型值：c
    public static String CS_CLIENT = "c";
    
    //excel文件下载目录
    public static String EXCEL_DOWN_PATH = "c:\\";
    
    public static String CARD_TYPE = ","; //身份证类型标准和企业的类型相对应
    
    public static String DEFAULT_BIZ = "0";
    
    //印章打印接口类
    public static String PRINTFORMATCLASS = "";
    
    //不动产跨部门通知class
    public static String BMJGTZCLASS="";
    
    //不动产跨部门短信通知class
    public static String SMSJGTZCLASS="";
    
    /**
     * Both engine switches default to false, so neither takes effect unless some code sets it to
     * true.
     */
    public static boolean INIT_SEW_ENGINE = false;
    
    public static boolean SEW_USERNAME_PWD_ENCRYPTED = false;
    
    //缓存测试运行模式 true:单机、false:集群
    public static boolean CACHE_STANDALONE = true;
    //集群模式hazelcast地址配置 真实地址1,真实地址2,...
    public static String HAZELCAST_ADDRESS = "";
    //读写事务支持分离 true:支持和框架加载相悖  false:不支持和框架加载相一致
    public static boolean SUPPORT_RWTS = true;
    //abort时，是否强提交true:是 false:否
    public static boolean CONFIRM_WHEN_ABORT = true;
    //合法的服务器名称
    public static String VALID_SERVER_NAMES = "";
    //打印时是否忽略操作日志
    public static boolean PRINT_IGNORE_LOGOP = false;
    //苏州默认主题
    public static boolean DEFAULT_THEME_IN_SZ = false;
}
