package com.solvovex.framework.security;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 加密卡模拟接口类
 * 处理加密和解密数据的逻辑，这是加密卡的模拟程序
 * 目前只有一个加密算法实现，就是IDEA加密算法。
 */

public class CipherCard
{
    public static String DEFAULT_CIPHER_CARD_VERSION = "0.0";

    /**
     *
     * @param xmlencryptversion String 要解密的版本号(当前未使用)
     * @param xmlEncryptInfo String 要解密的字符串 实际上是DO字符串经过IDEA加密的结果
     * @throws AppException
     * @throws IOException
     * @return String 返回的是解密后的数据
     */
    public static String doDecrypt(String xmlencryptversion,
                                   String xmlEncryptInfo) throws
        AppException, IOException
    {
        return IDEAEncrypt.DecryptData(xmlEncryptInfo);
    }

    /**
     *
     *
     * @param xmlencryptversion String 要加密的版本号,若是DEFAULT_CIPHER_CARD_VERSION则不加密
     * @param sourceXML String 要加密的字符串 实际上是DO字符串
     * @throws AppException
     * @throws UnsupportedEncodingException
     * @return String 返回的是加密的数据
     */
    public static String doEncrypt(String xmlencryptversion, String sourceXML) throws
        AppException, UnsupportedEncodingException
    {
        if (DEFAULT_CIPHER_CARD_VERSION.equalsIgnoreCase(xmlencryptversion))
        {
            return sourceXML;
        }
        String encryptedXML = IDEAEncrypt.EncryptData(sourceXML);
        DataObject result = new DataObject();
        result.put("__xml__encrypt__version__", xmlencryptversion);
        result.put("__xml__encrypt__info__", encryptedXML);
        encryptedXML = XMLUtil.DataObjectToXmlString(result);
        return encryptedXML;
    }

    /**
     * main 方法，当前为空
     * @param args String[]
     * @throws AppException
     * @throws IOException
     */
    public static void main(String[] args) throws AppException, IOException
    {
    }

}
