/*
 * Loads a classpath properties file once, when the class initializes, into public static fields: a
 * boolean switch and, for each configured account name, five lower-cased match patterns with a
 * parallel array of lengths. Callers read EXTEND_MODE, users_arr, users_len_arr and arrLength
 * directly, and slots i*5 to i*5+4 belong to the i-th account. If the file is absent nothing is
 * assigned, so the fields stay false, null and 0.
 */
package com.solvovex.framework.enviromentUtil;

import com.solvovex.framework.exception.AppException;

import java.io.InputStream;
import java.util.Properties;

/**
 * 环境变量配置（该类只对支持跨库查询的dbcc有效，其他类型的dbcc略过该类分析）
 *
 * 环境变量指的是经过程序处理sql后才能执行sql中某些带动态数字的对象名（比如表名带001、sql中带cis001.）。
 *
 *	从db层面来看，动态的数字对应为数据库相关schema（比如oracle中，派遣人员数据库的schema和分公司数据库是一样的，即cis001.pddce要经过处理后动态的变成rs.pddce）；
 *	从codegen角度来看，就是sql中（指待执行的sql）没有进行程序处理过，一些对象名是源数据库的（比如cis001.pddce），需要程序处理sql后，改为目标数据库中的对象名（比如rs.pddce）
 *
 *
 * 配置说明：
 * 1、EXTENDMODE变量 是否打开伸缩模式的开关（true则打开、false则关闭）
 * 2、USERS变量 指定了各省集中数据库的账户，sql中的这些账户名需要替换为指定账户
 *
 *
 * 注意：
 * 配置文件【"/environmentParaConfig.properties"】中的的键不可变
 *
 */
public class EnvironmentParaConfig {
	/**
	 * 是否打开伸缩模式
	 */
	public static boolean EXTEND_MODE = false;

	/**
	 * 指定了各省集中数据库的账户，需要替换的账户名（sql中带着各省用户名的情况）
	 */
	public static String[] users_arr;

	/**
	 * 指定了各省集中数据库的账户，需要替换的账户名的长度数组（经过处理包括前缀和后缀）
	 */
	public static int[] users_len_arr;

	/**
	 * 长度
	 */
	public static int arrLength=0;
	static{

		try {
			Properties prop = new Properties();
			InputStream pis = EnvironmentParaConfig.class.getResourceAsStream("/environmentParaConfig.properties");
			if (pis!=null){
				try { prop.load(pis); } finally { pis.close(); }
				//EXTEND_MODE 是否打开伸缩模式的开关，默认为false
				EXTEND_MODE = (prop.getProperty("EXTENDMODE").equals("true"))?true:false;
				//USERS 指定了各省集中数据库的账户
				String[] users = prop.getProperty("USERS").split(",");
				// There are five patterns per account, so USERS=a,b gives 10 slots. String.split
				// drops trailing empty pieces, so "a,b," also gives 10, while "a,,b" reaches the
				// blank check below and aborts loading.
				arrLength=users.length*5;
				users_arr = new String[users.length*5];
				users_len_arr = new int[users.length*5];

				// 对配置文件中USERS键的配置进行解析
				for(int i=0;i<users.length;i++){
					// 键值不可为空
					if (users[i]==null || users[i].trim().isEmpty()){
						throw new AppException("省集中："+"需要替换的用户名存在空值！");
					}
					users[i] = users[i].trim();
					// 注意：数组长度为5*用户数
					users_arr[i*5+0] = " "+users[i].toLowerCase()+"."; //空格开头
					users_arr[i*5+1] = ","+users[i].toLowerCase()+"."; //逗号开头
					users_arr[i*5+2] = "\t"+users[i].toLowerCase()+"."; //tab缩进
					users_arr[i*5+3] = "("+users[i].toLowerCase()+".";	//左括号
					users_arr[i*5+4] = "nextval('"+users[i].toLowerCase()+".";	//序列nextval

					// For the trimmed name cis001, the four one-character-prefix slots record 7
					// and the nextval slot records 15.
					users_len_arr[i*5+0] = users[i].length() + 1;
					users_len_arr[i*5+1] = users[i].length() + 1;
					users_len_arr[i*5+2] = users[i].length() + 1;
					users_len_arr[i*5+3] = users[i].length() + 1;
					users_len_arr[i*5+4] = users[i].length() + 9; //nextval('比"附加项"长8位，需要全部替换，否则替换结果如 nextval001.
				}
			}

		} catch (Exception e) {
			// Any failure, including the blank-name AppException, is only printed, and fields
			// already assigned keep their values.
			e.printStackTrace();
		}
	}
}
